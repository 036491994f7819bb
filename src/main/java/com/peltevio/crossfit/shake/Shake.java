/*
 * Detects shakes from the default accelerometer and passes each one to a single ShakeListener.
 * registerListener stores a non-null listener and subscribes at the fastest sensor rate.
 * onSensorChanged calls shake() when any axis reaches 19 in magnitude and at least `time`
 * milliseconds have passed since the previous strong reading. lock and unlock mute callbacks
 * without unsubscribing, and unRegisterListener stops sensor delivery.
 */
package com.peltevio.crossfit.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Shake implements SensorEventListener {
	
	
	private Context context;
	private boolean lock = false;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Minimum gap, in milliseconds, between one strong reading and the next for a callback to
	 * fire.
	 */
	private long time ;
	private long lastShakeTime;
	private ShakeListener shakeListener ;
	
	public interface ShakeListener{
		public void shake();
	}
	
	public Shake(long time,Context context){
		this.time = time ;
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}	
	
	public void registerListener(ShakeListener shakeListener){
		if(shakeListener!=null){
			this.shakeListener = shakeListener;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	public void unRegisterListener(){
		sensorManager.unregisterListener(this);
		this.shakeListener = null;
	}
	
	
	public void lock(){
		this.lock = true ;
	}
	
	public void unlock(){
		this.lock = false ;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The test is per axis; gravity alone, about 9.8 m/s², stays below 19.
		if(Math.abs(x)>=19||Math.abs(y)>=19||Math.abs(z)>=19){
			if(curTime - lastShakeTime>=time){
				if(this.shakeListener!=null&&!lock)
					this.shakeListener.shake();
			}
			// Updated on every strong reading, even suppressed ones, so steady shaking keeps
			// pushing the window out. With time 1000, strong readings at t and t+800 give one
			// callback, and the window then restarts at t+800.
			lastShakeTime = curTime ;
		}
	}
}
