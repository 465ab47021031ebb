/*
 * Robolectric puts this in place of GLES10.glGetString. A query for GL_EXTENSIONS returns whatever
 * a test last stored in extensions, and any other name returns null.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers glGetString(GL_EXTENSIONS) with what a test sets, since no GL exists here. Registered
 * for every test in robolectric.properties, so that all tests share one sandbox.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {
    static String extensions = null;

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES10.GL_EXTENSIONS ? extensions : null;
    }
}
