/*
 * Holds two process-wide static settings that are set at start-up and read later. getAppSdDataDir
 * derives the external data folder from the last path segment of the native app's URL.
 */
package com.jaltatra.mobile.amp.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * AwsInit: the start settings: the native app's address and where the app keeps its data
 */
public class AwsInit
{
	private static String mNativeAppUrl = "";
	private static boolean mUseSdCard = false;

	public static void setNativeAppUrl(String url)
	{
		mNativeAppUrl = url;
	}

	public static void setUseSdCard(boolean bUseSdCard)
	{
		mUseSdCard = bUseSdCard;
	}

	public static boolean getIsUseSdCard()
	{
		return mUseSdCard;
	}

	/**
	 * The app's data folder on external storage, named by the native app's address.
	 */
	public static File getAppSdDataDir()
	{
		String name = Uri.parse(mNativeAppUrl).getLastPathSegment();
		// A URL ending in /apps/demo gives the folder demo under external storage. A URL with no
		// path segment passes the guarded name instead of null.
		return new File(Environment.getExternalStorageDirectory(), name == null ? "" : name);
	}
}
