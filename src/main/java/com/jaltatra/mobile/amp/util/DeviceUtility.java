/*
 * Answers device queries through the given activity. Connectivity and memory come from system
 * services, storage from StatFs, addresses from NetworkInterface, and screen facts from the window
 * and resources. Sizes use integer division by MB, so they round down: 1.5 MB free reports as 1.
 * Status-bar visibility is set and read through the window's FLAG_FULLSCREEN alone.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's facts: network, screen, memory, storage and system version. Sizes are in MB.
 */
public class DeviceUtility {
	/**
	 * 1048576 bytes, held as a long so the divisions below stay in long arithmetic.
	 */
	private static final long MB = 1024 * 1024;
	private Activity mActivity;

	public DeviceUtility(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return 1 when a network is connected, else 0
	 */
	public int getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both report 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}

	/**
	 * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	 */
	public int getScreenOrientation() {
		return mActivity.getResources().getConfiguration().orientation;
	}

	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	public long getAvailMemory() {
		// availMem is in bytes, so 3221225472 becomes 3072.
		return memoryInfo().availMem / MB;
	}

	public int getTotalMemory() {
		// The cast comes after the division, so only the MB value has to fit in an int.
		return (int) (memoryInfo().totalMem / MB);
	}

	/**
	 * @return total and available size of a file system
	 */
	private long[] getFsMemory(File path) {
		StatFs fs = new StatFs(path.getPath());
		// Index 0 holds the total and index 1 the available space.
		return new long[] { fs.getTotalBytes() / MB, fs.getAvailableBytes() / MB };
	}

	public long[] getRomMemory() {
		return getFsMemory(Environment.getDataDirectory());
	}

	public long[] getSDCardMemory() {
		// When external storage is not mounted, both sizes are 0 and StatFs is never asked.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return new long[] { 0, 0 };
		return getFsMemory(Environment.getExternalStorageDirectory());
	}

	/**
	 * @return the first IPv4 address that is not the loopback, or ""
	 */
	public String getLocalIpAddress() {
		try {
			// Returns from inside both loops at the first match, so the order in which interfaces
			// are listed decides which address wins. IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void setStatusBarStatus(boolean bVisible) {
		if (bVisible)
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public boolean IsStatusBarVisible() {
		// A clear FLAG_FULLSCREEN means the status bar shows.
		return (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	public float getScreenDPIPPI() {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// densityDpi is the int density bucket, such as 480, widened to float. It is not the
		// measured xdpi or ydpi.
		return dm.densityDpi;
	}

	/**
	 * The visible part of the screen, without the status and navigation bars.
	 */
	public void getScreenSize(Point pt) {
		Rect rect = new Rect();
		// The frame leaves out areas covered by system bars. A 1080x2400 screen with a 63-pixel
		// status bar and a 126-pixel navigation bar yields 1080x2211.
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		pt.set(rect.width(), rect.height());
	}

	/**
	 * @return the system's name, its version and the device's model
	 */
	public String[] getSystemVersion() {
		return new String[] { "Android", Build.VERSION.RELEASE, Build.MODEL };
	}
}
