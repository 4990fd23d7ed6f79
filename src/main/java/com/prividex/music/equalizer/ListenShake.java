package com.prividex.music.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from construction on and reports a shake whose force is over the
 * shake_sensitivity saved in the "setting" preferences (default 300). The force is how far the
 * acceleration's magnitude is from gravity, in hundredths of m/s², so 300 is 3 m/s² (a brisk
 * shake; a phone at rest reads 0).
 */
public class ListenShake implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	// One shake gesture spans several readings; it is reported once.
	private static final long SHAKE_GAP_MS = 1000;

	private SharedPreferences sharedread;
	private OnShakeListener mListener;
	private long mLastShake = -SHAKE_GAP_MS;

	public ListenShake(Context context) {
		sharedread = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH) * 100;
		// Read on every reading, so a new setting applies at once.
		if (force > sharedread.getInt(Welcome.SHAKE_SENSITIVITY, 300)) {
			long now = SystemClock.elapsedRealtime();
			if (now - mLastShake >= SHAKE_GAP_MS) {
				mLastShake = now;
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
