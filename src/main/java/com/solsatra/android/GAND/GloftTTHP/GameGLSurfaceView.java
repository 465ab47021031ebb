/*
 * Sets up the game's OpenGL ES 2 view and turns touch input into native calls. The constructor
 * installs a context factory, a window surface factory and a config chooser before GameRenderer.
 * The factories keep the main context with the window surface, and a shared context with a
 * pbuffer, in static arrays that setCurrentContext binds by index. onSizeChanged publishes the
 * size that the renderer waits for. onTouchEvent reports up, down and move per pointer id, and
 * onWindowFocusChanged pauses or resumes native code and the render loop.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GameGLSurfaceView extends GLSurfaceView {

    /**
     * Both stay -1 until onSizeChanged first runs, and GameRenderer.onSurfaceCreated polls until
     * both differ from -1.
     */
    public static int		viewWidth 		= -1;
    public static int		viewHeight 		= -1;

	private GameRenderer renderer = null;
	private ContextFactory contextFactory = null;

	private AudioManager audioManager;

	/**
	 * Must stay above contextAttribs, which reads it while the static fields initialise; it is the
	 * key that the 2 after it sets.
	 */
	private static int    contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
	/**
	 * Key/value list ended by EGL_NONE that asks eglCreateContext for client version 2; both
	 * contexts in ContextFactory use it.
	 */
	public static int[]   contextAttribs       = new int[] { contextClientVersion, 2, EGL10.EGL_NONE };
	private static int[]  pbufferAttribs       = new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };

	/**
	 * Running totals of live contexts and surfaces, changed by the factories below and used only
	 * in their log lines.
	 */
	private static int    contextCounter       = 0;

	// check GL errors and log GL calls
	private static int debugFlags = DEBUG_CHECK_GL_ERROR + DEBUG_LOG_GL_CALLS;
	private static int surfaceCounter = 0;
	/**
	 * Set when, with inverted zones, a new finger arrives at pointer index 0 and coordinates are
	 * read from index 1; cleared by a later pointer-down at index 1 or by the last finger lifting.
	 */
	private boolean pointerSwapped;

	
	/** instance variables for Touchzone **/
	private TouchZone primaryZone;
	/**
	 * Zones map fingers onto the pointer ids passed to native code, 0 for primary and 1 for
	 * secondary; a zone is active while a finger it owns is down.
	 */
	private TouchZone secondaryZone;	
	
	/**
	 * Copied from Game in the constructor; being static, the latest constructed view sets them for
	 * every instance.
	 */
	private static boolean touchZoneEnabled ;
	private static boolean invertTouchZone ;

	public GameGLSurfaceView(Context context) {
		super(context);
			Log.i("GAME", "GameGLSurfaceView(context)");

		setDebugFlags(debugFlags );
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		

		primaryZone = new TouchZone(this, 0f, 0f);

		secondaryZone = new TouchZone(this, 0f, 0f);
				
		pointerSwapped = false;
		
		
     	renderer = new GameRenderer(context);
     	 
		Log.i("GAME", "GameGLSurfaceView init");
         
     	final boolean translucent = false;
        final int depth = 16;
        final int stencil = 8;
        
        Log.i("GAME", "translucent: " + (translucent ? "Y" : "N") + ", depth: " + depth + ", stencil: " + stencil);
        
        contextFactory = new ContextFactory(this);

        // The factories and chooser must be installed before setRenderer starts the render thread,
        // since GLSurfaceView throws IllegalStateException if they are set afterwards.
        setEGLContextFactory( contextFactory);
        this.setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this));
            // Asks for red, green and blue sizes of 5, 6 and 5 with no alpha, at least 16 depth
            // bits and at least 8 stencil bits; translucent is only logged.
            setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, depth, stencil));
       
        setRenderer(renderer);
        
        if(Game.isNeedUsedTouchZone())
        {
        	touchZoneEnabled = true;
        }
        else
        {
        	touchZoneEnabled = false;
        }
        
        if(Game.isNeedInvertTouchZone())
        {
        	invertTouchZone = true;
        }
        else
        {
        	invertTouchZone = false;
        }
        
	}

     public static void ShowProcessInfo()
	 {
		 Log.i("GAME", "Process info: ");
		 Log.i("GAME", "   supportsProcesses: " + android.os.Process.supportsProcesses());
		 Log.i("GAME", "   myPid: " + android.os.Process.myPid());
		 Log.i("GAME", "   myTid: " + android.os.Process.myTid());
		 Log.i("GAME", "   myUid : " + android.os.Process.myUid());
	 }


	/**
	 * eglGetError returns the pending error and resets it, so the loop ends once EGL_SUCCESS comes
	 * back. Returns true only if no error was pending, logging each one under prompt.
	 */
	static boolean checkEglError(String prompt, EGL10 egl) {
	        boolean retVal = true;
	        int error;
	        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
	            Log.e("GAME",
	                    String.format("%s: EGL error: 0x%x", prompt, error));
	            retVal = false;
	        }
	        return retVal;
	    }

	public static EGL10     egl     = null;
	public static EGLDisplay display = null;
	
	public static EGLSurface surface = null;
	
	/**
	 * Both are null after destroyContext.
	 */
	public static EGLContext[] contexts = null;
	public static EGLSurface[] surfaces = null;
	
    /**
     * Makes contexts[id] current with surfaces[id] as draw and read surface on the calling thread,
     * or, for a negative id, releases the thread's context. It releases the current binding first,
     * and only the final eglMakeCurrent decides the result. An id outside 0..1, or a call before
     * createContext or after destroyContext, throws inside the try and returns false after logging
     * the stack trace.
     */
    public static boolean setCurrentContext(int id) 
    {
		try 
		{
			Log.i("GAME","setCurrentContext(" + id + ")");
			ShowProcessInfo();
	      	boolean retVal;
	       	if(id < 0)
	      	{
	    	    retVal = egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	       	}
	      	else
	      	{
	    	    Log.i("GAME","mEgl = " + egl);	      		
	    	    Log.i("GAME","mDisplay = " + display);
	    	    
	    	    Log.i("GAME","mSurfaces = " + surfaces);
	    	    Log.i("GAME","mSurfaces.length = " + surfaces.length);
	    	    Log.i("GAME","mSurfaces[id] = " + surfaces[id]);
	    	    
	    	    Log.i("GAME","mContexts = " + contexts);
	    	    Log.i("GAME","mContexts.length = " + contexts.length);
	    	    Log.i("GAME","mContexts[id] = " + contexts[id]);

	    	    Log.i("GAME","clean first");
	    	    
	    	    retVal = egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	    	    checkEglError("clean first error", egl);

	    	    Log.i("GAME","add new");
	    	    retVal = egl.eglMakeCurrent(display, surfaces[id], surfaces[id], contexts[id]);
	      	}
	    	checkEglError("setCurrentContext(" + id + ")", egl);

			if(!retVal)
			{
				Log.e("GAME","setCurrentContext(" + id + ") failed");
			}

			return retVal;
		} 
		catch(Exception e)
		{
			Log.e("GAME","Error: Exception caught int setCurrentContext(" + id + ").");
			Log.e("GAME",Log.getStackTraceString(e));
			return false;
		}
    }

    /**
     * GLSurfaceView.onPause pauses the render thread; the hosting activity has to forward its
     * onPause and onResume here.
     */
    @Override
	public void onPause()
	{
		super.onPause();
		Log.d("GAME","GameGLSurfaceView::onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("GAME","GameGLSurfaceView::onResume");
	}

	@Override
	public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        Log.d("GAME","GameGLSurfaceView::onSizeChanged() " + w + " " + h);

        viewWidth  = w;
		 viewHeight = h;
	}

	/**
	 * Sends action 0 (up), 1 (down) or 2 (move) with x and y truncated to int. With a gamepad
	 * active, touchpad events go to nativeOnTouchPad and other sources go to nativeOnTouch.
	 * Otherwise, either the two touch zones map fingers to ids 0 and 1, or Android ids pass
	 * through. Every event is consumed by returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (Game.gamepadActive && InputDevice.SOURCE_TOUCHPAD == event.getSource()) {
			final int action = event.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			final int count = event.getPointerCount();
			// Index of the pointer named by a POINTER_DOWN or POINTER_UP. For action 0x0105 the
			// masked code is 5 (ACTION_POINTER_DOWN) and the shifted bits give index 1.
			final int touchIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId;
			// ACTION_UP, ACTION_DOWN and ACTION_MOVE carry no index bits, so the whole action is
			// compared. On the final up, every pointer still in the event is released.
			if (action == MotionEvent.ACTION_UP) {
				for (int i = 0; i < count; i++) {
					pointerId = event.getPointerId(i);
					nativeOnTouchPad(0, (int)event.getX(i), (int)event.getY(i), pointerId);
				}
			}
			if (action == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < count; i++) {
					pointerId = event.getPointerId(i);
					nativeOnTouchPad(1, (int)event.getX(i), (int)event.getY(i), pointerId);
				}
			}
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < count; i++) {
					pointerId = event.getPointerId(i);
					nativeOnTouchPad(2, (int)event.getX(i), (int)event.getY(i), pointerId);
				}
			}
			if (actionCode == MotionEvent.ACTION_POINTER_UP) {
				pointerId = event.getPointerId(touchIndex);
				nativeOnTouchPad(0, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
			}
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				pointerId = event.getPointerId(touchIndex);
				nativeOnTouchPad(1, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
			}
		}
		else if (Game.gamepadActive) {
			final int action = event.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			final int count = event.getPointerCount();
			final int touchIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId;
			if (action == MotionEvent.ACTION_UP) {
				for (int i = 0; i < count; i++) {
					pointerId = event.getPointerId(i);
					nativeOnTouch(0, (int)event.getX(i), (int)event.getY(i), pointerId);
				}
			}
			if (action == MotionEvent.ACTION_DOWN) {
				// The first finger always goes down as id 0, not as its Android id.
				nativeOnTouch(1, (int)event.getX(0), (int)event.getY(0), 0);
			}
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < count; i++) {
					pointerId = event.getPointerId(i);
					nativeOnTouch(2, (int)event.getX(i), (int)event.getY(i), pointerId);
				}
			}
			if (actionCode == MotionEvent.ACTION_POINTER_UP) {
				pointerId = event.getPointerId(touchIndex);
				nativeOnTouch(0, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
			}
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				pointerId = event.getPointerId(touchIndex);
				nativeOnTouch(1, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
			}
		}
		else {

			final int action = event.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			final int count = event.getPointerCount();
			final int touchIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			if(action == MotionEvent.ACTION_UP)
			{
				// The last finger lifted releases both zone ids, whether or not each was pressed,
				// and both zones go inactive at (0,0).
				if(touchZoneEnabled) 
				{
					float eventX = event.getX(0);
					float eventY = event.getY(0);
					this.nativeOnTouch(0, (int)eventX, (int)eventY, 0);
					this.nativeOnTouch(0, (int)eventX, (int)eventY, 1);
					primaryZone.active = false;
					primaryZone.reset();
					secondaryZone.active = false;
					secondaryZone.reset();
					pointerSwapped = false;
				}
				else if(android.os.Build.VERSION.SDK_INT > 10) {
					for (int i = 0; i < count; i++) {
						int pointerId = event.getPointerId(i);
						this.nativeOnTouch(0, (int)event.getX(i), (int)event.getY(i), pointerId);
					}
				}
				else {
					// Older platforms release ids 0 to 4 at the first pointer's position, because
					// their down events use the pointer index as the id.
					for (int i = 0; i < 5; i++) {
						this.nativeOnTouch(0, (int)event.getX(0), (int)event.getY(0), i);
					}
				}
			}

			if(action == MotionEvent.ACTION_MOVE)
			{
				if(touchZoneEnabled)
				{

					// Pointers are matched by position, not id, and the secondary zone wins when a
					// point lies in both. With width 1280 the reach is 320: a point 200 right and
					// 240 below a centre gives 40000 + 57600 = 97600, under 102400, so it moves
					// that zone.
					for (int i = 0; i < count; i++) {
						int xTouch = (int)event.getX(i);
						int yTouch = (int)event.getY(i);

						if (secondaryZone.active && secondaryZone.contains(xTouch, yTouch)) {
							secondaryZone.setPosition(xTouch, yTouch);
							this.nativeOnTouch(2, xTouch, yTouch, 1);
						} else if (primaryZone.active && primaryZone.contains(xTouch, yTouch)) {
							primaryZone.setPosition(xTouch, yTouch);
							this.nativeOnTouch(2, xTouch, yTouch, 0);
						} else {
							// The point lies outside every active zone. With inverted zones, the
							// primary zone jumps to it and id 0 is pressed and moved there.
							// Otherwise, when exactly one zone is active, id 0 is released and the
							// finger becomes id 1 in the secondary zone. With both zones active,
							// nothing is sent.
							if (invertTouchZone) {
								primaryZone.setPosition(xTouch, yTouch);
								this.nativeOnTouch(1, xTouch, yTouch, 0);
								this.nativeOnTouch(2, xTouch, yTouch, 0);
							} else if ((primaryZone.active && !secondaryZone.active) || (!primaryZone.active && secondaryZone.active)) {
								this.nativeOnTouch(0, xTouch, yTouch, 0);
								primaryZone.active = false;
								primaryZone.reset();
								this.nativeOnTouch(1, xTouch, yTouch, 1);
								secondaryZone.active = true;
								secondaryZone.setPosition(xTouch, yTouch);
							}
						}
					}
				}
				else {
					if (android.os.Build.VERSION.SDK_INT > 10) {
						for (int i = 0; i < count; i++) {
							int pointerId = event.getPointerId(i);
							this.nativeOnTouch(2, (int)event.getX(i), (int)event.getY(i), pointerId);
						}
					}
					else {
						for (int i = 0; i < count; i++) {
							int pointerId = event.getPointerId(i);
							this.nativeOnTouch(2, (int)event.getX(i), (int)event.getY(i), pointerId);
						}
					}
				}
			}

			if(actionCode == MotionEvent.ACTION_POINTER_UP)
			{
				if(touchZoneEnabled)
				{
					float eventX = event.getX(touchIndex);
					float eventY = event.getY(touchIndex);
					// The lifted finger frees whichever active zone contains it, checking primary
					// first; if neither contains it, nothing is released.
					if(primaryZone.active && primaryZone.contains(eventX, eventY))
					{
						this.nativeOnTouch(0, (int)eventX, (int)eventY, 0);
						primaryZone.active = false;
						primaryZone.reset();
					}
					else if(secondaryZone.active && secondaryZone.contains(eventX, eventY))
					{
						this.nativeOnTouch(0, (int)eventX, (int)eventY, 1);


						secondaryZone.active = false;
						secondaryZone.reset();
					}
				}
				else if (android.os.Build.VERSION.SDK_INT > 10) {
					int pointerId = event.getPointerId(touchIndex);
					this.nativeOnTouch(0, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
				}
				else {
					this.nativeOnTouch(0, (int)event.getX(touchIndex), (int)event.getY(touchIndex), touchIndex);
				}
			}

			if(action == MotionEvent.ACTION_DOWN)
			{
				if(touchZoneEnabled)
				{
					float eventX = event.getX(0);
					float eventY = event.getY(0);
					primaryZone.active = true;
					primaryZone.setPosition(eventX, eventY);
					this.nativeOnTouch(1, (int)eventX, (int)eventY, 0);
				}
				else {
					// touchIndex is 0 for a plain ACTION_DOWN, so both branches send the first
					// pointer as id 0.
					if (android.os.Build.VERSION.SDK_INT > 10)
						this.nativeOnTouch(1, (int) event.getX(0), (int) event.getY(0), 0);
					else
						this.nativeOnTouch(1, (int) event.getX(touchIndex), (int) event.getY(touchIndex), touchIndex);
				}
			}

			if(actionCode == MotionEvent.ACTION_POINTER_DOWN)
			{
				if(touchZoneEnabled)
				{
					float eventX = event.getX(touchIndex);
					float eventY = event.getY(touchIndex);

					// A new finger at index 0 takes its coordinates from index 1 and marks the
					// swap; the next new finger at index 1 while swapped reads index 0 and clears
					// the mark.
					if(invertTouchZone)
					{
						if(touchIndex == 0) {
							pointerSwapped = true;
							eventX = event.getX(1);
							eventY = event.getY(1);
						}
						
						if(pointerSwapped) {
							if(touchIndex == 1) {
								pointerSwapped = false;
								eventX = event.getX(0);
								eventY = event.getY(0);
							}							
						}
					}
					
				
					// The new finger takes the first inactive zone, primary before secondary, and
					// is ignored when both are active.
					if(!primaryZone.active)
					{
						primaryZone.active = true;
						primaryZone.setPosition(eventX, eventY);
						this.nativeOnTouch(1, (int)eventX, (int)eventY, 0);
					}
					else if(!secondaryZone.active)
					{
						secondaryZone.active = true;
						secondaryZone.setPosition(eventX, eventY);
						this.nativeOnTouch(1, (int)eventX, (int)eventY, 1);
					}
				}
				else if (android.os.Build.VERSION.SDK_INT > 10) {
					int pointerId = event.getPointerId(touchIndex);
					this.nativeOnTouch(1, (int)event.getX(touchIndex), (int)event.getY(touchIndex), pointerId);
				}
				else {
					this.nativeOnTouch(1, (int)event.getX(touchIndex), (int)event.getY(touchIndex), touchIndex);
				}
			}
		}
		return true;
	}
	private static native void nativeOnTouch(int action, int x, int y, int pointerID);
	private static native void nativeOnTouchPad(int action, int x, int y, int pointerID);

	/**
	 * On API 11 and above, a true skipFocusChange swallows one focus change, gained or lost, and
	 * clears itself. Otherwise focus is copied to Game.notified. Gaining focus resumes native code
	 * and continuous rendering, and unmutes the music stream when the ringer is silent or on
	 * vibrate. Losing focus pauses native code and switches to rendering only on request.
	 */
	@Override
	public void onWindowFocusChanged(boolean focus)
	{
		Log.i("GAME", "onWindowFocusChanged focus="+focus);
		
		if(android.os.Build.VERSION.SDK_INT >= 11 && skipFocusChange) {
			skipFocusChange = false;
		} else {
			Game.notified = focus;
			audioManager = (AudioManager)Game.instance.getSystemService(Context.AUDIO_SERVICE);
			if(focus)
			{
				nativeResume();
				this.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				System.gc();
			} else {
				nativePause();
				this.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				System.gc();
			}
		}
	}
	
	public static native void nativePause();

	private static native void nativeResume();

	static native void nativeSetContextLost();

	/**
	 * When true, the next onWindowFocusChanged on API 11 and above only resets it.
	 */
	public boolean skipFocusChange = false;

	/**
	 * The zone that follows one finger. A point belongs to it while it lies within a quarter of
	 * the view's width of the zone's centre.
	 */
	static class TouchZone {
		/**
		 * Set by onTouchEvent alongside setPosition and reset; contains does not check it.
		 */
		public boolean active = false;

		private GameGLSurfaceView view;
		private float startX;
		private float startY;
		private float centreX;
		private float centreY;

		TouchZone(GameGLSurfaceView view, float x, float y) {
			this.view = view;
			startX = centreX = x;
			startY = centreY = y;
		}

		public void setPosition(float x, float y) {
			centreX = x;
			centreY = y;
		}

		/**
		 * Reach is a quarter of the view's current width, compared as squared distances so no
		 * square root is needed.
		 */
		public boolean contains(float x, float y) {
			float reach = view.getWidth() / 4f;
			float dx = x - centreX;
			float dy = y - centreY;
			return dx * dx + dy * dy <= reach * reach;
		}

		public void reset() {
			centreX = startX;
			centreY = startY;
		}
	}

	/**
	 * Creates the game's OpenGL ES 2 context (index 0, with the window surface) and a context that
	 * shares its objects (index 1, with a 1x1 pbuffer), for setCurrentContext.
	 */
	static class ContextFactory implements GLSurfaceView.EGLContextFactory {

		ContextFactory(GameGLSurfaceView view) {
		}

		/**
		 * Runs on the render thread. It stores egl and display for setCurrentContext and passes
		 * the main context as share_context to the second. surfaces[0] takes the current window
		 * surface, which is null until createWindowSurface fills that slot. EGL failures are
		 * logged, not thrown.
		 */
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			GameGLSurfaceView.egl = egl;
			GameGLSurfaceView.display = display;

			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
			checkEglError("eglCreateContext", egl);
			EGLContext sharedContext = egl.eglCreateContext(display, config, context, contextAttribs);
			checkEglError("eglCreateContext shared", egl);
			EGLSurface pbuffer = egl.eglCreatePbufferSurface(display, config, pbufferAttribs);
			checkEglError("eglCreatePbufferSurface", egl);

			contexts = new EGLContext[] { context, sharedContext };
			surfaces = new EGLSurface[] { surface, pbuffer };
			contextCounter += 2;
			surfaceCounter++;
			Log.i("GAME", "createContext: contexts " + contextCounter + ", surfaces " + surfaceCounter);
			return context;
		}

		/**
		 * Destroys the shared context and pbuffer, then the main context passed in. It empties the
		 * arrays so setCurrentContext returns false until a new context exists, and tells native
		 * code its GL objects are gone.
		 */
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, contexts[1]);
			checkEglError("eglDestroyContext shared", egl);
			egl.eglDestroySurface(display, surfaces[1]);
			checkEglError("eglDestroySurface pbuffer", egl);
			egl.eglDestroyContext(display, context);
			checkEglError("eglDestroyContext", egl);

			contexts = null;
			surfaces = null;
			contextCounter -= 2;
			surfaceCounter--;
			Log.i("GAME", "destroyContext: contexts " + contextCounter + ", surfaces " + surfaceCounter);
			nativeSetContextLost();
		}
	}

	/**
	 * Creates the window surface, which setCurrentContext binds with the game's context.
	 */
	static class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

		WindowSurfaceFactory(GameGLSurfaceView view) {
		}

		/**
		 * Writes into surfaces, so it relies on createContext having run; GLSurfaceView creates
		 * the context before the window surface. A null attribute list takes EGL defaults.
		 */
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			checkEglError("eglCreateWindowSurface", egl);
			surfaces[0] = surface;
			surfaceCounter++;
			Log.i("GAME", "createWindowSurface: surfaces " + surfaceCounter);
			return surface;
		}

		/**
		 * The pbuffer in slot 1 remains until destroyContext.
		 */
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface windowSurface) {
			egl.eglDestroySurface(display, windowSurface);
			checkEglError("eglDestroySurface", egl);
			surface = null;
			surfaces[0] = null;
			surfaceCounter--;
			Log.i("GAME", "destroySurface: surfaces " + surfaceCounter);
		}
	}

	/**
	 * Picks an OpenGL ES 2.0 config with the exact colour sizes and at least the
	 * requested depth and stencil sizes.
	 */
	static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

		/**
		 * Must stay above configSpec, which reads it while the static fields initialise.
		 */
		private static int es2RenderableBit = EGL14.EGL_OPENGL_ES2_BIT;
		/**
		 * Minimum sizes for eglChooseConfig. Depth is not listed, so this filter passes any depth
		 * and findMatchingConfig checks it.
		 */
		private static int[] configSpec = {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE,
				5, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
				es2RenderableBit, EGL10.EGL_NONE };

		public ConfigChooser(int r, int g, int b, int a, int depth,
				int stencil) {
			redSize = r;
			greenSize = g;
			blueSize = b;
			alphaSize = a;
			depthSize = depth;
			stencilSize = stencil;
		}

		/**
		 * The first eglChooseConfig call, with no array, only counts matches; the second fills an
		 * array of that size.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			Log.i("GAME", "ConfigChooser choosing OpenGL ES 2.0 config");

			int[] num_config = new int[1];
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

		/**
		 * Returns the first config, in EGL's order, with at least the requested depth and stencil
		 * and exactly the requested colour and alpha sizes, or null. With 5, 6, 5, 0, 16, 8, a 565
		 * config with 24 depth and 8 stencil qualifies, while an 8888 one is skipped.
		 */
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

			return null;
		}

		/**
		 * Reads into the shared attribValue array and returns 0 when the query fails.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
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
}
