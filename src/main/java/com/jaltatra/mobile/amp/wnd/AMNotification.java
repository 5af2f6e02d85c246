package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.jaltatra.mobile.amp.JaltatraActivity;

import java.util.ArrayList;
import java.util.Iterator;

// add to support multi-notifications
class AMNotification {

	private int mNotifyIcon;
	/**
	 * Static, so ids are shared by every instance and never repeat within the process; ids start
	 * at 1.
	 */
	private static int mNotifyIndex = 1;
	private NotificationManager mNotifiMng = null;
	private Activity mActivity;
	private boolean bInit = false;

	private ArrayList<Integer> mNotificationList;

	public AMNotification(Context context) {
		// The context must be an Activity, and below an JaltatraActivity, or the cast throws.
		mActivity = (Activity) context;
		mNotificationList = new ArrayList<Integer>();
		mNotifiMng = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotifyIcon = ((JaltatraActivity) mActivity).getApplicationIcon();
		bInit = true;
	}

	public void setIcon(int iIcon) {
		mNotifyIcon = iIcon;
	}

	/*
	 * @function Show a notification @param strTitle: String, notification
	 * title@param strContent: String, content; @param iIcon: uInt, Icon id; @return
	 * Notification: Notification ID.
	 */
	public int showNotification(String strTitle, String strContent, int iIcon) {
		int iResult = -1;
		if (!bInit)
			return iResult;

		// deal with icon
		if (iIcon <= 0)
			iIcon = mNotifyIcon;

		// deal with title
		if (strTitle.isEmpty())
			strTitle = "Jaltatra Mobile";

		/* Prepare to show the Notification. */
		Intent notificationIntent = new Intent(mActivity, mActivity.getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0,
				notificationIntent, 0);

		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(mActivity).setContentText(strContent).setContentTitle(strTitle)
                .setContentIntent(contentIntent).setSmallIcon(iIcon).build();

		// ongoing notification with blue lights
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults &= ~Notification.DEFAULT_LIGHTS; // the blue light below, not the default one
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // Set ledOn time in milliseconds

		/* Finish the preparation. Then, show the Notification. */
		mNotifiMng.notify(mNotifyIndex, notification);

		mNotificationList.add(mNotifyIndex);
		iResult = mNotifyIndex;
		mNotifyIndex++;

		return iResult;
	}

	/*
	 * @function Delete notification by ID @param iIndex, Notification ID @return
	 * Notification, 1: delete success, 0 - delete failed with wrong ID
	 */
	public int deleteNotification(int iIndex) {
		int iResult = 0;
		// Boxed so that remove(Object) removes the value rather than the element at index iIndex.
		Integer i = Integer.valueOf(iIndex);
		if (mNotificationList.contains(i)) {
			mNotificationList.remove(i);
			mNotifiMng.cancel(iIndex);
			iResult = 1;
		}
		return iResult;
	}

	/*
	 * @function Delete all notifications
	 */
	public void deleteAllNotification() {
		Iterator<Integer> iter = mNotificationList.iterator();
		while (iter.hasNext()) {
			Integer i = iter.next();
			mNotifiMng.cancel(i);
		}
		mNotificationList.clear();
	}
}
