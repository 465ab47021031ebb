package com.solsatra.android.GAND.GloftTTHP;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with the exact colour sizes and at least the
 * requested depth and stencil sizes.
 */
class GameGLSurfaceView$ConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * Value of EGL_OPENGL_ES2_BIT, which EGL10 does not define.
	 */
	private static int es2RenderableBit = 4;
	/**
	 * Fixed preselection that ignores the constructor sizes. eglChooseConfig returns configs with
	 * at least these sizes, and findMatchingConfig then applies the exact colour and alpha test.
	 */
	private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE,
			5, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
			es2RenderableBit, EGL10.EGL_NONE };

	public GameGLSurfaceView$ConfigChooser(int r, int g, int b, int a, int depth,
			int stencil) {
		redSize = r;
		greenSize = g;
		blueSize = b;
		alphaSize = a;
		depthSize = depth;
		stencilSize = stencil;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		Log.i("GAME", "ConfigChooser choosing OpenGL ES 2.0 config");

		int[] num_config = new int[1];
		// With a null array, this first call only counts the matches.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs,
				num_config);

		return findMatchingConfig(egl, display, configs);
	}

	private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {

		Log.i("GAME", "ConfigChooser choosing OpenGL ES 2.0 config");

		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,
					0);
			int s = getConfigAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);

			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);

				if ((r == redSize) && (g == greenSize) && (b == blueSize)
						&& (a == alphaSize))
					return config;
			}
		}

		// Null when no config has exactly the requested colour and alpha sizes.
		return null;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute, int defaultValue) {
		// A failed query reads as 0, which fails any nonzero depth or stencil minimum. attribValue
		// is reused across calls.
		if (egl.eglGetConfigAttrib(display, config, attribute, attribValue))
			return attribValue[0];

		return 0;
	}

	private int attribValue[] = new int[1];
	private int redSize;
	private int greenSize;
	private int blueSize;
	private int alphaSize;
	private int depthSize;
	private int stencilSize;
}
