/*
 * Tests the location and heading actions against Robolectric's location and sensor shadows. Action
 * 90 returns a handle for a running request. Action 92 reads that request's latest values as
 * doubles, each fix posts 66323 with the handle at index 3, and action 91 stops the request. fix
 * builds a location with fixed altitude, accuracy and speed so that the fields read back can be
 * matched.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import standin.Engine;

public class LocationJobsTest extends AppTest {
	private ShadowLocationManager gps() {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(120);
		l.setAccuracy(8);
		l.setSpeed(3);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationFromStartToStop() {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With GPS enabled, action 89 answers 1.
		assertEquals(1, app.ask(89, "i")[1]);
		int h = (Integer) app.ask(90, "i", 0, 10)[1];
		assertTrue(h != 0);
		// Before any fix, the longitude field reads 0.
		Object[] r = app.ask(92, "dddddddd", h);
		assertEquals("no fix yet", 0.0, (Double) r[3], 0);

		Engine.clearMessages();
		gps().simulateLocation(fix(48.1, 11.5));
		Engine.idleMain();
		List<int[]> fixes = Engine.messages(66323);
		assertEquals(h, fixes.get(0)[3]);
		assertEquals(1, fixes.get(0)[4]);
		// Fields read back: 1 accuracy, 2 altitude, 3 longitude, 4 latitude, 7 speed.
		r = app.ask(92, "dddddddd", h);
		assertEquals(8.0, (Double) r[1], 0.01);
		assertEquals(120.0, (Double) r[2], 0.01);
		assertEquals(11.5, (Double) r[3], 1e-9);
		assertEquals(48.1, (Double) r[4], 1e-9);
		assertEquals(3.0, (Double) r[7], 0.01);

		// An error query on a healthy request answers code 0 and an empty message.
		Object[] err = app.ask(88, "iis", h);
		assertEquals(0, err[1]);
		assertEquals("", err[3]);

		// Once stopped, a new fix posts nothing.
		app.dispatch(91, h);
		Engine.clearMessages();
		gps().simulateLocation(fix(1, 2));
		Engine.idleMain();
		assertEquals("stopped", 0, Engine.messages(66323).size());
	}

	@Test
	public void noProviderNoStart() {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		// With every provider off, both the check and the start answer 0.
		assertEquals(0, app.ask(89, "i")[1]);
		assertEquals(0, app.ask(90, "i", 0, 10)[1]);
	}

	/** Fine accuracy reads the GPS fix, any other the network's: the best provider follows it. */
	@Test
	public void accuracyArgumentTakesEffect() {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, 10));
		Location coarse = fix(20, 20);
		coarse.setProvider(LocationManager.NETWORK_PROVIDER);
		gps().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, coarse);
		// Accuracy 0 reads the GPS fix at latitude 10, and accuracy 100 reads the network fix at
		// 20.
		int fine = (Integer) app.ask(90, "i", 0, 10)[1];
		assertEquals(10.0, (Double) app.ask(92, "dddddddd", fine)[4], 0);
		int rough = (Integer) app.ask(90, "i", 100, 10)[1];
		assertEquals(20.0, (Double) app.ask(92, "dddddddd", rough)[4], 0);
	}

	@Test
	public void headingFromBothSensors() {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		int h = (Integer) app.ask(90, "i", 0, 10)[1];
		gps().simulateLocation(fix(48.1, 11.5));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		assertEquals("one sensor is not enough", 0.0, (Double) app.ask(92, "dddddddd", h)[6], 0);
		// lying flat, the magnetic field pointing east: heading 90 degrees
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { -30, 0, -40 }).build());
		// Field 6 holds the heading, with a tolerance of one degree.
		assertEquals(90.0, (Double) app.ask(92, "dddddddd", h)[6], 1.0);
	}
}
