/*
 * Listeners are stored but never notified, unlike a device, which reports GPS status to them.
 */
package standin;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;

/**
 * STAND-IN for the GPS device's status listeners: a device running this targetSdk 22 app accepts
 * GpsStatus listeners, which Robolectric's SDK 35 LocationManager refuses. Everything else is
 * Robolectric's location shadow (enabled providers, simulated fixes).
 */
@Implements(LocationManager.class)
public class GpsStandIn extends ShadowLocationManager {
	private final HashSet<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}
}
