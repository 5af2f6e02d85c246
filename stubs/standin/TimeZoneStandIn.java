/*
 * Only stores the offset; Integer.MIN_VALUE means it was never called.
 */
package standin;

import com.jaltatra.mobile.amp.util.TimeZoneChangedReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * STAND-IN for the engine's native TimeZoneChangedReceiver.UpdateOffset (not rebuilt): keeps the
 * offset the engine was told.
 */
@Implements(value = TimeZoneChangedReceiver.class, isInAndroidSdk = false)
public class TimeZoneStandIn extends ShadowBroadcastReceiver {
	public static volatile int offset = Integer.MIN_VALUE;

	@Implementation
	protected static void UpdateOffset(int seconds) {
		offset = seconds;
	}
}
