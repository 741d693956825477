/*
 * Loads the signed shake page and turns accelerometer shakes into calls of the page's yaoyiyao()
 * script function. The title and address extras are set before super.onCreate so the parent finds
 * them. The listener is registered in onResume and removed in onPause, so readings arrive only
 * while the screen is in front.
 */
package com.calvoria.caijin.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.calvoria.caijin.R;
import com.calvoria.caijin.core.Core;

public class YaoYiYaoActivity extends WebWithTitleActivity implements
		SensorEventListener {

	/** acceleration beyond gravity, in m/s², that counts as a shake */
	private static final float SHAKE_THRESHOLD = 8f;

	/**
	 * Minimum milliseconds between two triggered shakes; lastShakeTime starts at 0, so on a real
	 * clock the first shake always passes this check.
	 */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;

	private long lastShakeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "摇一摇");
		getIntent().putExtra("url", Core.getRequestSignUrl(this, "yaoyiyao",
				Core.getPcServiceAdress() + "?do=yaoyiyao&free="
						+ getIntent().getStringExtra("free")));
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Length of the acceleration vector minus gravity: (15, 12, 9.8) gives about 21.57 - 9.81
		// = 11.76, above 8, while (0.5, 0.3, 10.2) gives only about 0.41.
		double acceleration = Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (acceleration > SHAKE_THRESHOLD
				&& now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			((WebView) findViewById(R.id.webView))
					.loadUrl("javascript:yaoyiyao()");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
