/*
 * Pushes the device's standard time zone offset, in seconds, to native code through UpdateOffset.
 * It runs once when the class loads and again on every time-zone-changed broadcast while a
 * receiver is registered through RegisterTo.
 */
package com.jaltatra.mobile.amp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TimeZone;

public class TimeZoneChangedReceiver extends BroadcastReceiver{
	private static TimeZoneChangedReceiver mTzcr = null;
	static { Update(); }
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Update();
	}
	
	public static void RegisterTo(Context act)
	{
		IntentFilter rf = new IntentFilter();
    	mTzcr = new TimeZoneChangedReceiver();
    	rf.addAction(android.content.Intent.ACTION_TIMEZONE_CHANGED);
    	act.registerReceiver(mTzcr, rf);
	}
	
	public static void UnRegisterFrom(Context act)
	{
		act.unregisterReceiver(mTzcr);
	}
	
	private static void Update()
	{
		// getRawOffset is in milliseconds and leaves out daylight saving, so UTC+8 gives 28800000
		// / 1000 = 28800 seconds.
		int offset = TimeZone.getDefault().getRawOffset() / 1000;
        UpdateOffset(offset);
	}
	
	private static native void UpdateOffset(int offset);
}
