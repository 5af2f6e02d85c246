/*
 * Checks how touch, key, lifecycle and system events on the activity turn into messages for the
 * engine, and how actions on timers, dialogs, the keyboard, orientation and the status bar act on
 * the Android side. Events go straight to the activity or its views, and Engine.messages then
 * lists what was posted. Each message is an int array with the window handle at index 1, the
 * message id at index 2 and parameters after them. A clearMessages call before each step keeps
 * earlier traffic out of the checks. Blocking actions such as message boxes run on the app's task
 * queue while the test thread idles the main looper and presses buttons.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.AMCursorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import standin.Engine;
import standin.Launcher;
import standin.TimeZoneStandIn;
import zenmelin.tresnet.prdcercadeti.MainActivity;
import zenmelin.tresnet.prdcercadeti.R;

public class EventJobsTest extends AppTest {
	/**
	 * Builds a single-pointer event with a down time of 0 and no meta state; time is the event
	 * time in uptime milliseconds.
	 */
	private static MotionEvent touch(int action, float x, float y, long time) {
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	@Test
	public void splashUntilLoaded() {
		// A fresh MainActivity is built so the splash is seen from creation on.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup root = a.findViewById(255);
		// The splash image arrives as the second child, above the desktop, so the loop idles until
		// it exists.
		while (root.getChildCount() < 2)
			Engine.idleMain();
		View top = root.getChildAt(1);
		assertTrue("kept on top of the desktop", top instanceof ImageView);
		assertEquals(R.drawable.launcher_image_portrait, shadowOf(((ImageView) top).getDrawable()).getCreatedFromResId());
		// Idling continues until the top child is no longer an image, after which only the desktop
		// remains.
		while (root.getChildAt(root.getChildCount() - 1) instanceof ImageView)
			Engine.idleMain();
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void backKey() {
		Engine.clearMessages();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no return-key listener set, back posts 1334 carrying the engine thread id at index
		// 0.
		assertEquals(JaltatraActivity.mThreadId, Engine.messages(1334).get(0)[0]);
		final int[] heard = new int[2];
		activity.setReturnkeyListener(new JaltatraActivity.ActivityReturnKeyListener() {
			public void OnReturn() { heard[0]++; }
			public void OnScreenRotation() { heard[1]++; }
		});
		// Once a listener is set it takes the key: it hears the press, and no second 1334 is
		// posted.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, heard[0]);
		assertEquals(1, Engine.messages(1334).size());

		// Turning to landscape calls the rotation hook at once, but 1333 is posted only after a
		// delay, so the test idles 1200 ms before counting it.
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(1, heard[1]);
		Engine.idleFor(1200);
		assertEquals(1, Engine.messages(1333).size());
	}

	@Test
	public void pinchOnTheScaleGestureView() {
		int w = create(0, 0, 0, 300, 300, 0);
		View v = view(w);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, t));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10, t + 10));
		Engine.clearMessages();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		// Both pointers lie on y = 200 and move from 200 apart to 260 and then 320, a pinch
		// outward. The first event has only pointer 0 down.
		float[][] spans = { { 60, 260 }, { 60, 260 }, { 30, 290 }, { 0, 320 }, { 0, 320 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << 8) };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			c[0].x = spans[i][0];
			c[1].x = spans[i][1];
			c[0].y = c[1].y = 200;
			int n = i == 0 ? 1 : 2;
			// These events go to the activity rather than the view, 20 ms apart.
			activity.onTouchEvent(MotionEvent.obtain(t, t + 100 + i * 20, actions[i], n, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		List<int[]> m = Engine.messages();
		// The gesture posts 66319 first, then 66317 with a positive percentage, and 66318 last,
		// all addressed to the window.
		assertEquals(66319, m.get(0)[2]);
		assertEquals(66317, m.get(1)[2]);
		assertTrue("grows by percent", m.get(1)[3] > 0);
		assertEquals(66318, m.get(m.size() - 1)[2]);
		assertEquals(w, m.get(0)[1]);
	}

	@Test
	public void touchPostsMouseMessages() {
		int w = create(0, 40, 60, 100, 100, 0);
		frame();
		View v = view(w);
		Engine.clearMessages();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20, t));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25, t + 50));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25, t + 60));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 15, 25, t + 100));
		// Only 512–515 messages for this window are kept. Down, move, up and a second down give
		// 513 512 514 515.
		StringBuilder seq = new StringBuilder();
		for (int[] m : Engine.messages())
			if (m[1] == w && m[2] >= 512 && m[2] <= 515)
				seq.append(m[2]).append(' ');
		assertEquals("513 512 514 515 ", seq.toString());
		// The down message packs the view-local point into one int, x in the low 16 bits and y in
		// the high: 10 | 20 << 16 = 1310730. The window offset of 40, 60 plays no part.
		assertEquals(10 | (20 << 16), Engine.messages(513).get(0)[4]);
		assertEquals("no view holds capture", 0, MobServiceApp.Instance().getCapture());
	}

	@Test
	public void dragFromOneWindowToAnother() {
		int src = create(0, 0, 0, 100, 100, 0);
		int dst = create(0, 150, 0, 100, 100, 0);
		frame();
		// Actions 62, then 65 with the value 77 and the source window, then 64 with 1 arm a drag,
		// after which action 63 answers 1.
		app.dispatch(62);
		app.dispatch(65, 77, src);
		app.dispatch(64, 1);
		assertEquals(1, app.ask(63, "i")[1]);
		Engine.clearMessages();
		View v = view(src);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50, t));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 50, t + 20));
		// A move inside the source shows the drag cursor on the desktop, sized to its image.
		AMCursorView cursor = first(view(desktop), AMCursorView.class);
		assertNotNull(cursor);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		assertTrue("the cursor has an image", cursor.getLayoutParams().width > 0);
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 50, t + 40));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 50, t + 60));
		// As the pointer crosses, 1328 goes first to the source and then to the target. 1330 goes
		// to the source, and 1331 goes to the target with the value 77 at index 4. Afterwards the
		// cursor is hidden and 63 answers 0.
		assertEquals(src, Engine.messages(1328).get(0)[1]);
		assertEquals(dst, Engine.messages(1328).get(1)[1]);
		assertEquals(src, Engine.messages(1330).get(0)[1]);
		assertEquals(77, Engine.messages(1331).get(0)[4]);
		assertEquals(dst, Engine.messages(1331).get(0)[1]);
		assertEquals(View.GONE, cursor.getVisibility());
		assertEquals(0, app.ask(63, "i")[1]);
	}

	@Test
	public void timers() {
		int w = create(0, 0, 0, 10, 10, 0);
		Engine.clearMessages();
		// Two timers with the same window and a 30 ms interval still get distinct ids.
		int id = (Integer) app.ask(58, "i", w, 0, 30, 0)[1];
		int id2 = (Integer) app.ask(58, "i", w, 0, 30, 0)[1];
		assertNotEquals(id, id2);
		// 200 ms of idling fires the first timer at least twice, as 275 messages whose index 3 is
		// the timer id.
		Engine.idleFor(200);
		int n = 0;
		for (int[] m : Engine.messages(275))
			if (m[3] == id)
				n++;
		assertTrue(n >= 2);
		assertEquals(1, app.ask(59, "i", w, id)[1]);
		assertEquals(1, app.ask(59, "i", w, id2)[1]);
		int fast = (Integer) app.ask(58, "i", w, 0, 0, 0)[1];
		assertEquals("an interval of 0 runs at the shortest one", 1, app.ask(59, "i", w, fast)[1]);
		// Idling 50 ms and then clearing drops anything already queued, so the next 150 ms shows
		// whether any killed timer still fires.
		Engine.idleFor(50);
		Engine.clearMessages();
		Engine.idleFor(150);
		assertEquals(0, Engine.messages(275).size());
		// Killing a timer that was already killed answers 0.
		assertEquals("an unknown timer", 0, app.ask(59, "i", w, id)[1]);
	}

	/** An OK/Cancel box of the app, shown: its answer comes when a button is pressed. */
	private static FutureTask<Object[]> box(Engine.App app, String msg) {
		// The dialog already shown is remembered so the loop below waits for a new one, not an
		// earlier box.
		Dialog before = ShadowDialog.getLatestDialog();
		// Action 60 returns only after a button is pressed, so it runs on the app's task queue;
		// its answer is put at index 0.
		FutureTask<Object[]> box = app.submit(() -> {
			app.mb().Reset();
			app.mb().putInt(0);
			app.mb().JavaPutString(0, msg);
			app.mb().JavaPutString(1, "Editor");
			app.mb().putInt(1);
			app.runtime.ActionDispatch(0, 60);
			app.mb().Reset();
			return new Object[] { app.mb().getInt() };
		});
		Dialog d;
		// Idles the main looper until the new dialog is showing, so callers can press its buttons
		// at once.
		while ((d = ShadowDialog.getLatestDialog()) == null || d == before || !d.isShowing())
			Engine.idleMain();
		return box;
	}

	/**
	 * Clicks a button on the most recently shown dialog; with several boxes open, that is the last
	 * one.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void messageBoxAnswersThePressedButton() throws Exception {
		FutureTask<Object[]> box = box(app, "Save the file?");
		assertEquals("Save the file?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The negative button answers 2.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, app.await(box)[0]);

		// two apps' boxes at once: each answer reaches its own
		String url = "http://127.0.0.1/box";
		// A second app is created from a URL on the first app's thread, and the loop waits until
		// the engine can name it.
		app.call(() -> app.aws.CreateApp(url, 0));
		while (Engine.app(url) == null)
			Engine.idleMain();
		FutureTask<Object[]> first = box(app, "First");
		FutureTask<Object[]> second = box(Engine.app(url), "Second");
		// The positive press reaches the second app's box, shown last, and answers 1 there while
		// the first box stays open.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, app.await(second)[0]);
		assertFalse(first.isDone());
		// The first box is second to last among the shown dialogs.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		((AlertDialog) shown.get(shown.size() - 2)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, app.await(first)[0]);
	}

	@Test
	public void waitCursorShowsAndHides() {
		// Action 71 with 1 shows a dialog, and with 0 dismisses that same dialog.
		app.dispatch(71, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		app.dispatch(71, 0);
		assertFalse(d.isShowing());
	}

	@Test
	public void keyboardShowsAndHidesByFlag() {
		// After action 1 creates element e, action 43 and a frame leave a view in the tree holding
		// focus, which the keyboard flags below act on.
		int e = (Integer) app.ask(1, "i", 0, 0, 0, 100, 30, -1, 1.0f, 1, 1, 0, 0)[1];
		frame();
		app.dispatch(43, e);
		frame();
		// Robolectric's activity tracks its focused view apart from the view tree
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the soft keyboard and 1 shows it.
		app.dispatch(77, 0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		app.dispatch(77, 1);
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void orientationAndStatusBar() {
		// Action 76 with 1, 2 requests landscape, and asking with 2 reads the same orientation
		// back.
		app.dispatch(76, 1, 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.ask(76, "i", 2)[1]);
		assertEquals("3 is no orientation", 0, app.dispatch(76, 1, 3));
		// The reported configuration stays portrait, since only the request changed.
		assertEquals(Configuration.ORIENTATION_PORTRAIT, app.ask(103, "i")[1]);

		// Flag 0 hides the status bar by setting FLAG_FULLSCREEN, and action 99 reads the flag
		// back as it was given.
		app.dispatch(100, 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, app.ask(99, "i")[1]);
		app.dispatch(100, 1);
		assertEquals(1, app.ask(99, "i")[1]);
	}

	@Test
	public void timeZoneReachesTheEngine() {
		TimeZone zone = TimeZone.getDefault();
		// The engine keeps the offset in seconds; after the broadcast, GMT+05:30 gives 5.5 × 3600
		// = 19800.
		assertEquals(zone.getRawOffset() / 1000, TimeZoneStandIn.offset);
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			Engine.idleMain();
			assertEquals(19800, TimeZoneStandIn.offset);
		} finally {
			// The default zone is restored so later tests see the original offset.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void lifecycleReachesStatusListeners() {
		final StringBuilder heard = new StringBuilder();
		activity.addStatusListener(new JaltatraActivity.ActivityStatusListener() {
			public void onResume() { heard.append("resume "); }
			public void onPause() { heard.append("pause "); }
			public void onNewIntent(Intent intent) { heard.append("intent "); }
			public void onDestroy() { }
		});
		// The controller drives the activity through pause, resume and a new intent, and the
		// listener must hear them in that order.
		Launcher.controller.pause().resume().newIntent(new Intent("x"));
		assertEquals("pause resume intent ", heard.toString());
	}
}
