/*
 * Checks map views made through action 78. Its first argument is an existing map or 0 to make one;
 * then come the parent, fixed settings, and longitude and latitude as doubles, and the answer is
 * the new handle. Maps are children of their parent, and unknown or non-map handles are refused
 * with 0. The tests also cover markers, the last error, pausing while hidden, and geocoding over
 * HTTP against a local server.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltatra.mobile.amp.AppTest;
import com.jaltatra.mobile.amp.gdi.MemBitmap;

import org.junit.Test;

import standin.GeoServer;

public class MapJobsTest extends AppTest {
	private int open(int parent, double lon, double lat) {
		return (Integer) app.ask(78, "i", 0, parent, 1, 1, 0, 10, 1, lon, lat)[1];
	}

	private static boolean paused(AMMapViewContainer map) throws Exception {
		// mPaused is private, so reflection reads it.
		java.lang.reflect.Field f = AMMapViewContainer.class.getDeclaredField("mPaused");
		f.setAccessible(true);
		return f.getBoolean(map);
	}

	@Test
	public void openUpdateClose() {
		int parent = create(0, 0, 0, 200, 200, 0);
		int map = open(parent, 11.5, 48.1);
		assertTrue(map != 0);
		assertTrue(view(map) instanceof AMMapViewContainer);
		assertEquals(view(parent), view(map).getParent());
		// 12345 names no window, so no map is made.
		assertEquals(0, open(12345, 0, 0));
		assertEquals("not a map", 0, app.ask(78, "i", parent, parent, 1, 1, 0, 10, 1, 0.0, 0.0)[1]);
		assertEquals(1, app.dispatch(80, map, 0, 0, 1, 5, 2, 2.35, 48.85));
		assertEquals(1, app.dispatch(79, map));
		assertEquals(0, ((android.view.ViewGroup) view(parent)).getChildCount());
	}

	@Test
	public void markersAndSelection() {
		int map = open(create(0, 0, 0, 200, 200, 0), 11.5, 48.1);
		MemBitmap pin = new MemBitmap(8, 8, 0xFFFF0000);
		int image = app.gdi.addObject(pin);
		assertEquals(pin, app.gdi.getObject(image));
		assertEquals(null, app.gdi.getObject(0));
		// Markers are named by position and id. Action 84 finds Paris (id 8), 82 removes it, and
		// afterwards 84 gives 0.
		assertEquals(1, app.ask(81, "i", map, 11.5, 48.1, "Home", "here", image, 1, 2, 7)[1]);
		assertEquals(1, app.ask(81, "i", map, 2.35, 48.85, "Paris", "", 0, 0, 1, 8)[1]);
		assertEquals(1, app.ask(84, "i", map, 2.35, 48.85, 8)[1]);
		assertEquals(1, app.ask(82, "i", map, 2.35, 48.85, 8)[1]);
		assertEquals("gone", 0, app.ask(84, "i", map, 2.35, 48.85, 8)[1]);
		// The failed lookup leaves ERROR_NO_MARKER as the last error, with r[2] the length of the
		// message in r[3].
		Object[] err = app.ask(87, "iis", map);
		assertEquals(AMMapViewContainer.ERROR_NO_MARKER, err[1]);
		assertEquals(((String) err[3]).length(), err[2]);
		// After 83, removing Home fails as well.
		assertEquals(1, app.ask(83, "i", map)[1]);
		assertEquals(0, app.ask(82, "i", map, 11.5, 48.1, 7)[1]);
	}

	@Test
	public void lastErrorOfAnUnknownMap() {
		// A map that does not exist answers 0 for both ints and an empty message instead of
		// failing.
		Object[] err = app.ask(87, "iis", 424242);
		assertEquals(0, err[0]);
		assertEquals(0, err[1]);
		assertEquals("", err[3]);
	}

	@Test
	public void pausedWhileHidden() throws Exception {
		int parent = create(0, 0, 0, 200, 200, 0);
		AMMapViewContainer map = (AMMapViewContainer) view(open(parent, 11.5, 48.1));
		// Hiding the parent with 0 pauses the map and showing it with 5 resumes it; pauseAllMap
		// also hides the view.
		app.dispatch(20, parent, 0);
		assertTrue(paused(map));
		app.dispatch(20, parent, 5);
		assertTrue(!paused(map));
		activity.pauseAllMap();
		assertTrue(paused(map));
		assertEquals(View.INVISIBLE, map.getVisibility());
		activity.resumeAllMap();
		assertTrue(!paused(map));
	}

	@Test
	public void geocodingOverHttp() throws Exception {
		int map = open(create(0, 0, 0, 200, 200, 0), 11.5, 48.1);
		try (GeoServer geo = new GeoServer(8765)) {
			geo.place("Marienplatz 1, Munich", 48.137, 11.575).place("Pariser Platz, Berlin", 52.516, 13.378);
			// Reverse geocoding answers the name and its length plus one.
			Object[] r = app.ask(85, "is", map, 13.378, 52.516);
			assertEquals("Pariser Platz, Berlin", r[2]);
			assertEquals("Pariser Platz, Berlin".length() + 1, r[1]);
			r = app.ask(86, "dd", map, "Marienplatz 1, Munich");
			assertEquals(48.137, (Double) r[1], 1e-6);
			assertEquals(11.575, (Double) r[2], 1e-6);
			assertEquals("an unknown place", 0, app.ask(85, "is", map, 0.0, 0.0)[1]);
			assertEquals(0.0, (Double) app.ask(86, "dd", map, "Nowhere")[1], 0);
		}
		assertEquals("no server: empty, not a crash", 0, app.ask(85, "is", map, 13.378, 52.516)[1]);
	}
}
