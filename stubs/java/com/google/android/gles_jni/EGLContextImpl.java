/*
 * Test-host stand-in for Android's EGLContextImpl, which EGL10.EGL_NO_CONTEXT is made of; see
 * stubs/java/javax/microedition/khronos/egl/EGLContext.java. Not part of the game.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        // This stub returns null, unlike Android's, whose getGL returns a GL implementation.
        return null;
    }
}
