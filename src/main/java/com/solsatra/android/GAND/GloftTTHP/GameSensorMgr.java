/*
 * Feeds device motion to native code. registerSensors looks up the default accelerometer,
 * gyroscope and orientation sensor, reports whether the first two exist, and registers this
 * listener at game rate for each one present. onSensorChanged remaps axes and forwards readings;
 * gyroscope rates are integrated into angles, and each event sends the change since the previous
 * one. unregisterSensors undoes the registration only if at least one registration succeeded.
 * Sensor handles and the gyroscope timestamp are static and shared by all instances.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class GameSensorMgr implements SensorEventListener
{

	private static SensorManager sensorManager = null;
	private static Sensor 		 accelerometer = null;
	private static Sensor 		 gyroscope = null;
	private static Sensor 		 orientationSensor = null;
	
	/**
	 * True when at least one registerListener call succeeded, so unregisterSensors skips the
	 * manager when nothing was registered.
	 */
	private boolean anyRegistered;

	private static float [][] sensorHistory = null;
	
	/**
	 * Angles integrated from gyroscope rates, and their values at the last send. They are never
	 * reset, as native code only receives their differences.
	 */
	private final float[] gyroAngles = new float[3]; 
	private final float[] lastGyroAngles = new float[3]; 
	
	private static long lastTimestamp = 0;
	
	/**
	 * Logs every sensor type. For each proximity sensor in the list, it unregisters this listener
	 * from the default proximity sensor.
	 */
	private void listSensors()
	{
		if (sensorManager != null)
		{
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			
			Iterator<Sensor> iter = sensors.iterator();
			
			Log.i("GAME", "--- Output available sensor list:");
			while (iter.hasNext())
			{
				Sensor sensor = iter.next();
				int type = sensor.getType();
				
				// force unregister any proximity sensor listener
				if (type == Sensor.TYPE_PROXIMITY)
				{
					sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) );
				}
				
				Log.i("GAME", "... sensors type: " + type);
			}
			Log.i("GAME", "...done");
		}
	}
	
	private static native void nativeAccelerator(float x, float y, float z);
	private static native void nativeGyroscope(float x, float y, float z);
	private static native void nativeOrientation(float x, float y, float z);
	private static native void nativeRotationMatrix(float [] m, int length);
	private static native void nativeSetAccelerometerAvailable(boolean isAvailable);
	private static native void nativeSetGyroscopeAvailable(boolean isAvailable);
	
	
	protected static void onPause()
	{
		Log.i("GAME","  Sensor onPause");
	}

	/**
	 * Sets sensorManager, which unregisterSensors needs, so it must run first. Resetting
	 * lastTimestamp makes the first gyroscope event after each registration only start timing.
	 * Missing sensors come back null and are skipped.
	 */
	protected final void registerSensors()
	{
		Log.i("GAME","  Sensor onResume");
		
		Log.i("GAME", "GameSensorMgr");
		anyRegistered = false;
		lastTimestamp = 0;
		
		sensorManager = (SensorManager)Game.instance.getSystemService(Context.SENSOR_SERVICE);
		
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		nativeSetAccelerometerAvailable(accelerometer != null);
		
		gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		
		if(gyroscope != null)
		{
			Log.i("GAME","------------------ model : " + android.os.Build.MODEL.toLowerCase());
			Log.i("GAME","------------------ getMaximumRange : " + gyroscope.getMaximumRange());
			Log.i("GAME","------------------ getName : " + gyroscope.getName());
			Log.i("GAME","------------------ getPower : " + gyroscope.getPower());
			Log.i("GAME","------------------ getResolution : " + gyroscope.getResolution());
			Log.i("GAME","------------------ getType : " + gyroscope.getType());
			Log.i("GAME","------------------ getVendor : " + gyroscope.getVendor());
			Log.i("GAME","------------------ getVersion : " + gyroscope.getVersion());
			
			nativeSetGyroscopeAvailable(true);
		}
		else
		{	
			nativeSetGyroscopeAvailable(false);
		}
		
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		listSensors();
		
		if (accelerometer != null)
		{
			anyRegistered |= sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		if (gyroscope != null)
		{
			anyRegistered |= sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if (orientationSensor != null)
		{
			anyRegistered |= sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * unregisterListener(this) removes this listener from every sensor at once; clearing the flag
	 * makes a repeated call do nothing.
	 */
	protected final void unregisterSensors()
	{
		Log.i("GAME","  Sensor onStop");
		Log.i("GAME","GameUnregisterListeners:  m_anySensorRegistered = "+anyRegistered);
		if (anyRegistered)
		{
			anyRegistered = false;
			sensorManager.unregisterListener(this);				
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Events are matched against the cached handles, so other sensors are ignored. Above API 10,
     * accelerometer x and y swap, with x negated: (1, 2, 9.8) goes out as (2, -1, 9.8);
     * orientation sends (v0, v2, -v1). Older versions send raw axes, negating x and y only in
     * reverse landscape, and run under a lock with exceptions printed.
     */
    public void onSensorChanged(SensorEvent event) 
    {
		if (event == null)
		{
			return;
		}
		
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			if (event.sensor == accelerometer)
			{
				nativeAccelerator(event.values[1], -event.values[0], event.values[2]);
			}
			else if (event.sensor == gyroscope)
			{
				// The first event after registerSensors only records its timestamp. Timestamps are in
				// nanoseconds: events 20,000,000 ns apart give dT = 0.02 s, so a rate of 1.5 adds 0.03.
				// Native code receives last minus current, which is that step negated (-0.03).
				if (lastTimestamp != 0)
				{
					final float dT = (event.timestamp - lastTimestamp) * (1.0f / 1000000000.0f);
					gyroAngles[0] += (dT * event.values[1]);
					gyroAngles[1] -= (dT * event.values[0]);
					gyroAngles[2] += (dT * event.values[2]);
					nativeGyroscope(lastGyroAngles[0] - gyroAngles[0], lastGyroAngles[1] - gyroAngles[1], lastGyroAngles[2] - gyroAngles[2]);
					lastGyroAngles[0] = gyroAngles[0];
					lastGyroAngles[1] = gyroAngles[1];
					lastGyroAngles[2] = gyroAngles[2];
				}
				lastTimestamp = event.timestamp;

			}
			else if (event.sensor == orientationSensor)
			{
				nativeOrientation(event.values[0], event.values[2], -event.values[1]);
			}
		
		} else {
		
	        try {
	        synchronized (this) 
	        {
	        	if (event.sensor == accelerometer)
	        	{
					if (Game.instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
					{
						nativeAccelerator(-event.values[0], -event.values[1], event.values[2]);
					}
	        		else
	        		{
	        			nativeAccelerator(event.values[0], event.values[1], event.values[2]);
	        		}
				}
	        	else if (event.sensor == gyroscope)
	        	{
					// Same integration as above but without remapping: each angle accumulates its
					// own axis.
					if (lastTimestamp != 0)
					{
						final float dT = (event.timestamp - lastTimestamp) * (1.0f / 1000000000.0f);
						gyroAngles[0] += (dT * event.values[0]);
						gyroAngles[1] += (dT * event.values[1]);
						gyroAngles[2] += (dT * event.values[2]);
						nativeGyroscope(lastGyroAngles[0] - gyroAngles[0], lastGyroAngles[1] - gyroAngles[1], lastGyroAngles[2] - gyroAngles[2]);
						lastGyroAngles[0] = gyroAngles[0];
						lastGyroAngles[1] = gyroAngles[1];
						lastGyroAngles[2] = gyroAngles[2];
					}
					lastTimestamp = event.timestamp;
	        	}
				else if (event.sensor == orientationSensor)
				{
					nativeOrientation(event.values[0], event.values[1], event.values[2]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
    }
	
}
