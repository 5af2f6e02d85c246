/*
 * Both lookups build a path, fetch it through get and parse the JSON reply. Every failure, whether
 * network, HTTP status or bad JSON, becomes a printed stack trace and an empty answer: "" for an
 * address, or the unchanged new point for a place. get prepends the geocoding_url string resource,
 * reads the whole body as UTF-8 and always disconnects.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.net.Uri;

import com.jaltatra.mobile.amp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Geocoding over HTTP against the server that the string geocoding_url names: GET
 * reverse?format=json&amp;lat=&amp;lon= answers {"display_name": ...}, GET search?format=json&amp;q= answers
 * [{"lat": ..., "lon": ...}, ...].
 */
public class AMMapUtility {
	private static String get(Activity activity, String path) throws Exception {
		URL url = new URL(activity.getString(R.string.geocoding_url) + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connecting and reading each wait at most 10 seconds before throwing.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// getInputStream throws for HTTP error statuses, and the callers' catch turns that
			// into an empty answer.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * @return the address at the place, or "" when none is known
	 */
	public static String getAddressFromLocationHTTP(Activity activity, double latitude, double longitude) {
		try {
			JSONObject json = new JSONObject(get(activity,
					String.format(Locale.US, "/reverse?format=json&lat=%f&lon=%f", latitude, longitude)));
			return json.optString("display_name", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return the first place found for the address, or 0,0 when none is
	 */
	public static AMLocationUtility.LocationPoint getLocationFromAddressHTTP(Activity activity, String address) {
		// LocationPoint is an inner class, so an AMLocationUtility instance is built just to
		// create it.
		AMLocationUtility.LocationPoint lp = new AMLocationUtility(activity).new LocationPoint();
		try {
			// Uri.encode percent-escapes the address, so spaces and & cannot break the query.
			JSONArray places = new JSONArray(get(activity, "/search?format=json&q=" + Uri.encode(address)));
			if (places.length() > 0) {
				// Only the first result is read. getDouble also accepts numbers sent as JSON
				// strings.
				lp.dLatitude = places.getJSONObject(0).getDouble("lat");
				lp.dLongitude = places.getJSONObject(0).getDouble("lon");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lp;
	}
}
