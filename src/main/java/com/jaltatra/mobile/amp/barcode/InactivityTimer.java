/*
 * Posts a synthetic back-key press to the activity on the main thread after five minutes, and
 * cancels it on pause or shutdown. Each onResume restarts the countdown from zero, so the scan
 * ends only when no resume has come for that long.
 */
package com.jaltatra.mobile.amp.barcode;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.jaltatra.mobile.amp.JaltatraActivity;

/**
 * Ends a scan that has found nothing for five minutes, as the back key would, so the camera is not
 * left running.
 */
public final class InactivityTimer {
	/**
	 * 5 * 60 * 1000 = 300000 ms; the L suffix keeps the product a long.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final JaltatraActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			// The ACTION_DOWN back key goes straight to onKeyDown, so the activity's own back
			// handling ends the scan.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	};

	public InactivityTimer(JaltatraActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the delay again from now.
	 */
	public void onResume() {
		// Removing first keeps a single finish pending, so repeated resumes never stack callbacks.
		handler.removeCallbacks(finish);
		handler.postDelayed(finish, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		handler.removeCallbacks(finish);
	}

	public void shutdown() {
		onPause();
	}
}
