/*
 * Drives native rendering from GLSurfaceView's render thread. onSurfaceCreated waits for the
 * view's measured size, runs Game.nativeInit once per process, then initialises rendering with the
 * display size read in the constructor; onSurfaceChanged forwards each new size. A name queued by
 * SetVideoFile launches a MyVideoView activity on the next frame, which skips rendering, as do
 * frames while Game.pausing is set.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	public static Context context   = null;

	private static int width  = -1;
	private static int height = -1;
	private static String pendingVideoName = null;

	private static boolean nativeInitialized = false;
	
	public GameRenderer(Context ctx)
	{
		context = ctx;
		
		Display display = Game.instance.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		Log.i("GAME","GameRenderer - w=" + width + ", h=" + height);
	}

	static public int IsPlayingVideoDone()
	{
		return MyVideoView.isVideoCompleted();
	}

	/**
	 * The name is cleared before launching, so a failed launch is not retried; any exception
	 * returns false, and the frame renders.
	 */
	static public boolean IsStartingVideo()
	{
		if (pendingVideoName != null)
		{
			Log.i("GAME", "Starting video " + pendingVideoName);
			Game.pendingMessage = pendingVideoName;

			String videoName = pendingVideoName;
			pendingVideoName = null;  	
			
			try
			{
				Intent intent = new Intent();
				intent.setClassName(Game.instance.getPackageName(), Game.instance.getPackageName() + ".MyVideoView");
				intent.putExtra("video_name", Game.getSDFolder() + "/" + videoName);
				Game.instance.startActivity(intent);

				return true;
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	static public void SetVideoFile(String videoName)
	{
		pendingVideoName = videoName;
	}
	
	private static native void nativeDestroy();
	
	private static native void nativeInit(int iManufacture, int w, int h, String lang);
	
	public void onDrawFrame(GL10 gl)
	{
        
        if( !IsStartingVideo() && !Game.pausing)
        {
			nativeRender();
		}
	}

	private static native void nativeRender();

	private static native void nativeResize(int width, int height);
	
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{

		Log.i("GAME", "GameRenderer onSurfaceChanged");
		nativeResize(w, h);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
        Log.i("GAME","GameRenderer onSurfaceCreated");
		// wait until the view has been measured
		while(GameGLSurfaceView.viewWidth == -1 || GameGLSurfaceView.viewHeight == -1)
		{
			try
			{
				Thread.sleep(50);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		Game.GetPhoneInfo();
    	
    	// nativeInit below runs on every surface creation, including after a lost context, while
    	// this block runs only once.
    	if(nativeInitialized == false)
    	{
    		Game.nativeInit();
            nativeInitialized = true;
    	}
    	
        nativeInit(Game.getManufacture(), width, height, Game.versionName);
	}	 
}
