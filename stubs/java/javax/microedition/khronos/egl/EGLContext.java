/*
 * Test-host stand-in for Android's EGLContext, with EGLContextImpl beside it. Robolectric loads
 * javax.microedition.khronos.egl unchanged from android-all, whose EGL10 constants and contexts
 * set up the device's EGL and GL through native code that does not exist on this host. These
 * copies, first on the test class path, have no EGL or GL behind them (getEGL() and getGL() are
 * null), so that EGL10's constants and an EGL10 that a test makes can be used. Not part of the game.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * This stub returns null, unlike Android's, which returns a shared EGL implementation.
     */
    public static EGL getEGL() {
        return null;
    }

    public abstract GL getGL();
}
