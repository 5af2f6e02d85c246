/*
 * Static hooks around the engine. Init registers the time-zone receiver and returns the physical
 * screen diagonal, and UnInit unregisters the receiver. Each Init should be paired with one UnInit
 * on the same activity.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * SysMiscUtils: the process-wide set-up around the engine
 */
public class SysMiscUtils
{
	/**
	 * Runs once the engine's libraries are loaded; the engine sets itself up on load.
	 */
	public static void LowLevelInit()
	{
	}

	/**
	 * Follows time zone changes and measures the screen.
	 * @return the screen's diagonal in inches
	 */
	public static double Init(Activity activity)
	{
		TimeZoneChangedReceiver.RegisterTo(activity);
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars, so the diagonal covers the whole panel.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		// Pixels over dots per inch gives inches. At 420 dpi, 1080 and 2400 pixels give about 2.57
		// and 5.71 inches, a diagonal of about 6.27.
		return Math.sqrt(w * w + h * h);
	}

	public static void UnInit(Activity activity)
	{
		TimeZoneChangedReceiver.UnRegisterFrom(activity);
	}
}
