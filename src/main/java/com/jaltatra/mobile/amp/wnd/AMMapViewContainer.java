/*
 * Keeps map state for the engine. Setters store the settings and the centre, and markers live in
 * mMarkers. Marker calls find a marker by exact index, latitude and longitude, and record an error
 * code and text that the two getters report. InitMapView registers the view as an activity status
 * listener, so the activity's resume, pause and destroy reach ResumeMap, PauseMap and DestroyMap.
 * Marker changes only post a redraw.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.util.ArrayList;

/**
 * A map window: its settings, centre, markers and selection. No map renderer is served to this
 * build, so the window shows a plain map area where the renderer's tiles would be.
 */
public class AMMapViewContainer extends ContainerView implements JaltatraActivity.ActivityStatusListener {
	public static final int ERROR_NONE = 0;
	/**
	 * Set when a remove or select names no marker. Each successful marker call resets it to
	 * ERROR_NONE.
	 */
	public static final int ERROR_NO_MARKER = 1;
	private static final int MAP_AREA_COLOR = 0xFFE8E4D8;

	private static class Marker {
		public String title;
		public String subTitle;
		public double latitude;
		public double longitude;
		public int pinColor;
		public Bitmap icon;
		/**
		 * Chosen by the caller and not checked for duplicates. When several markers match, find
		 * returns the one added earliest.
		 */
		public int index;
	}

	private JaltatraActivity mActivity;
	private boolean mZoomable;
	private boolean mMoveable;
	private boolean mLocateToCurrent;
	private int mAccuracy;
	private int mMapType;
	private double mLongitude;
	private double mLatitude;
	private boolean mPaused;
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Always a marker in mMarkers, or null. The remove and clear calls reset it when its marker
	 * goes.
	 */
	private Marker mSelected;
	private int mLastErrorCode = ERROR_NONE;
	private String mLastError = "";

	public AMMapViewContainer(Activity activity) {
		super(activity);
		mActivity = (JaltatraActivity) activity;
	}

	public void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
	}

	public void setMoveable(boolean moveable) {
		mMoveable = moveable;
	}

	public void setLocateToCurrent(boolean locate) {
		mLocateToCurrent = locate;
	}

	public void setMapAccuracy(int accuracy) {
		mAccuracy = accuracy;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public void setPosition(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}

	public boolean InitMapView(Activity activity) {
		// Removed before added, so calling InitMapView again does not register the view twice.
		mActivity.removeStatusListener(this);
		mActivity.addStatusListener(this);
		mPaused = false;
		return true;
	}

	/**
	 * Applies the settings: the map is redrawn around its centre.
	 */
	public void UpdateParam() {
		postInvalidate();
	}

	public void DestroyMap() {
		mActivity.removeStatusListener(this);
		mMarkers.clear();
		mSelected = null;
	}

	private Marker find(double latitude, double longitude, int index) {
		for (Marker m : mMarkers) {
			// Coordinates compare with ==, so a marker is found only by the exact doubles it was
			// added with. A marker added at 48.1 is not found by 48.10000001.
			if (m.index == index && m.latitude == latitude && m.longitude == longitude)
				return m;
		}
		// The miss is recorded here, so callers only need to return false.
		setLastError(ERROR_NO_MARKER, "No marker " + index + " at " + latitude + ", " + longitude);
		return null;
	}

	private void setLastError(int code, String text) {
		mLastErrorCode = code;
		mLastError = text;
	}

	public boolean AddMarker(String title, String subTitle, double latitude, double longitude,
			boolean locateHere, int pinColor, Bitmap icon, int index) {
		Marker m = new Marker();
		m.title = title;
		m.subTitle = subTitle;
		m.latitude = latitude;
		m.longitude = longitude;
		m.pinColor = pinColor;
		m.icon = icon;
		m.index = index;
		mMarkers.add(m);
		// setPosition takes longitude first, the reverse of this method's order.
		if (locateHere)
			setPosition(longitude, latitude);
		// A successful add clears any error left by an earlier miss.
		setLastError(ERROR_NONE, "");
		postInvalidate();
		return true;
	}

	public boolean RemoveMarker(double latitude, double longitude, int index) {
		Marker m = find(latitude, longitude, index);
		if (m == null)
			return false;
		// remove(Object) drops this exact instance, the one find returned.
		mMarkers.remove(m);
		if (mSelected == m)
			mSelected = null;
		setLastError(ERROR_NONE, "");
		postInvalidate();
		return true;
	}

	public boolean RemoveAllMarker() {
		mMarkers.clear();
		mSelected = null;
		setLastError(ERROR_NONE, "");
		postInvalidate();
		return true;
	}

	public boolean SelectMarker(double latitude, double longitude, int index) {
		Marker m = find(latitude, longitude, index);
		if (m == null)
			return false;
		mSelected = m;
		setLastError(ERROR_NONE, "");
		return true;
	}

	public int getLastErrorCode() {
		return mLastErrorCode;
	}

	public String getLastError() {
		return mLastError;
	}

	public void ResumeMap() {
		mPaused = false;
	}

	public void PauseMap() {
		mPaused = true;
	}

	public void hideMapView(boolean hide) {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Fills the whole canvas with one colour. The settings, the centre and the markers do not
		// change what is drawn.
		canvas.drawColor(MAP_AREA_COLOR);
	}

	@Override
	public void onResume() {
		// Activity lifecycle calls route to the engine's own map calls, so both paths share the
		// one mPaused flag.
		ResumeMap();
	}

	@Override
	public void onPause() {
		PauseMap();
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onDestroy() {
		DestroyMap();
	}
}
