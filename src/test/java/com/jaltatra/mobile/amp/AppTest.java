/*
 * Base for Robolectric tests. Each test starts with MainActivity from Launcher and an app from
 * Engine, and reads the desktop handle from the app before the test body runs. The helpers create
 * windows through app.ask, find views by handle or type with a depth-first walk, and advance the
 * main looper so that posted work and drawing happen.
 */
package com.jaltatra.mobile.amp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;


import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Launcher;
import zenmelin.tresnet.prdcercadeti.MainActivity;

/** Starts the app as the README's start does; the tests then act as the engine's app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity activity;
	protected Engine.App app;
	protected int desktop;

	@Before
	public void startApp() {
		activity = Launcher.start();
		app = Engine.main();
		// Element 1 of the reply holds the handle, as create also reads it.
		desktop = (Integer) app.ask(7, "i")[1];
	}

	/** CreateWindow (1): a plain window, visible, opaque. */
	protected int create(int parent, int x, int y, int w, int h, int style) {
		return (Integer) app.ask(1, "i", parent, x, y, w, h, 0xFF336699, 1.0f, 1, 0, style, 0)[1];
	}

	/** The view of a window handle under the app's root view, or null. */
	protected View view(int handle) {
		// Matches on hashCode, which is how ObjectToIndexMap.Put forms handles.
		return find(activity.findViewById(255), v -> v.hashCode() == handle);
	}

	/** The first view of the type at or under root, or null. */
	protected static <T extends View> T first(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance));
	}

	private static View find(View v, Predicate<View> wanted) {
		// Walks in pre-order: the view itself first, then its children in index order, each
		// searched fully before the next.
		if (wanted.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), wanted);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Lets a frame pass: layout and drawing run. */
	protected void frame() {
		// Advances the paused main looper's clock by 50 ms and runs everything due by then,
		// including delayed posts shorter than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
