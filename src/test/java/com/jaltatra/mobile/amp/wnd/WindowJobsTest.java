/*
 * Tests window actions sent to the engine thread. They cover creating, destroying and finding
 * windows, walking parents, children and siblings, geometry and coordinate mapping, and text. They
 * also cover visibility and enabling, re-parenting and z-order, hit testing on both the engine and
 * UI threads, and the desktop. The last tests cover paint requests, sub-apps sharing a window, and
 * the timers of an ended app. A handle is the hashCode of its window's view, so the tests compare
 * handles with views from the desktop's child list. ask1 returns the first int the action wrote
 * back.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.AppTest;

import org.junit.Test;

public class WindowJobsTest extends AppTest {
	private int ask1(int act, Object... args) {
		return (Integer) app.ask(act, "i", args)[1];
	}

	@Test
	public void createAndDestroyWindow() {
		// create takes parent, left, top, width, height and style; 0 as parent puts the window on
		// the desktop.
		int a = create(0, 10, 20, 100, 50, 0);
		int b = create(0, 30, 40, 60, 70, 0);
		frame();
		View va = view(a);
		assertEquals(10, va.getLeft());
		assertEquals(20, va.getTop());
		assertEquals(100, va.getWidth());
		assertEquals(50, va.getHeight());
		// Action 12 answers 1 while the handle names a window and 0 once it is destroyed.
		assertEquals(1, ask1(12, b));

		assertEquals(1, app.dispatch(2, b));
		assertNull(view(b));
		assertEquals(0, ask1(12, b));
		// Destroying the same handle a second time is refused.
		assertEquals("an unknown handle is refused", 0, app.dispatch(2, b));
	}

	@Test
	public void walkTheTree() {
		int a = create(0, 0, 0, 50, 50, 0);
		int child = create(a, 5, 5, 10, 10, 0);
		// Action 3 gives the parent, 10 whether the second window is a child of the first, and 4
		// the topmost child.
		assertEquals(desktop, ask1(3, a));
		assertEquals(a, ask1(3, child));
		assertEquals(1, ask1(10, a, child));
		assertEquals(0, ask1(10, child, a));
		assertEquals(child, ask1(4, a));
		assertEquals(0, ask1(12, 12345));
	}

	/** GetTopWindow and GetWindow name windows in the order they are drawn, whatever the style bits. */
	@Test
	public void recordOrderIsDrawnOrder() {
		int plain = create(0, 0, 0, 50, 50, 0);
		// Created in order plain, child, popup, so popup is drawn last and is the top.
		int child = create(0, 0, 0, 50, 50, 0x40000000);
		int popup = create(0, 0, 0, 50, 50, 0x80000000);
		ViewGroup d = (ViewGroup) view(desktop);
		int top = ask1(4, desktop);
		assertEquals(d.getChildAt(d.getChildCount() - 1).hashCode(), top);
		// Action 5 with 2 steps to the window drawn just below (here child) and with 3 steps back
		// up to popup.
		int lower = ask1(5, top, 2);
		assertEquals(d.getChildAt(d.getChildCount() - 2).hashCode(), lower);
		assertEquals(top, ask1(5, lower, 3));
		assertEquals(popup, top);
		assertTrue(plain != 0 && child != 0);
	}

	@Test
	public void geometry() {
		int a = create(0, 10, 20, 100, 50, 0);
		int inner = create(a, 5, 6, 20, 20, 0);
		// r[3] and r[4] are the width 100 and height 50.
		Object[] r = app.ask(26, "iiii", a);
		assertEquals(100, r[3]);
		assertEquals(50, r[4]);
		// keep size (1): moves only; keep position (2): resizes only
		assertEquals(1, ask1(15, a, 30, 40, 0, 0, 1));
		frame();
		assertEquals(30, view(a).getLeft());
		assertEquals(100, view(a).getWidth());
		app.dispatch(15, a, 0, 0, 80, 90, 2);
		frame();
		assertEquals(30, view(a).getLeft());
		assertEquals(80, view(a).getWidth());

		// Action 56 maps inner's point (1,2) to the screen and 57 maps it back, so the round trip
		// must give (1,2).
		Object[] screen = app.ask(56, "ii", inner, 1, 2);
		Object[] back = app.ask(57, "ii", inner, screen[1], screen[2]);
		assertEquals(1, back[1]);
		assertEquals(2, back[2]);
	}

	@Test
	public void windowText() {
		int a = create(0, 0, 0, 10, 10, 0);
		app.dispatch(19, a, "Hello");
		assertEquals("Hello", app.ask(8, "s", a)[1]);
		// Action 9 answers the text length, 5 for "Hello".
		assertEquals(5, app.ask(9, "i", a)[1]);
		assertEquals("an unknown handle is refused", 0, app.dispatch(19, 12345, "x"));
	}

	@Test
	public void visibilityAndEnabling() {
		int a = create(0, 0, 0, 10, 10, 0);
		// Action 20 with 0 hides and with 5 or 4 shows, and 13 reports visibility as 0 or 1.
		app.dispatch(20, a, 0);
		assertTrue(view(a).getVisibility() != View.VISIBLE);
		assertEquals(0, ask1(13, a));
		app.dispatch(20, a, 5);
		assertEquals(View.VISIBLE, view(a).getVisibility());
		assertEquals(1, ask1(13, a));
		app.dispatch(20, a, 0);
		app.dispatch(20, a, 4); // shown without being activated
		assertEquals(View.VISIBLE, view(a).getVisibility());
		assertEquals(1, ask1(13, a));

		// Action 27 sets enabled and 28 reads it back.
		app.dispatch(27, a, 0);
		assertEquals(false, view(a).isEnabled());
		assertEquals(0, ask1(28, a));
		app.dispatch(27, a, 1);
		assertEquals(1, ask1(28, a));
	}

	@Test
	public void parentAndZOrder() {
		int a = create(0, 0, 0, 50, 50, 0);
		int b = create(0, 0, 0, 50, 50, 0);
		int c = create(0, 0, 0, 50, 50, 0);
		ViewGroup d = (ViewGroup) view(desktop);
		// Action 17 brings c to the top; 54 with 0 sends it to the bottom, where asking for a
		// window below it gives 0.
		app.dispatch(17, c);
		assertEquals(c, ask1(4, desktop));
		assertEquals(c, d.getChildAt(d.getChildCount() - 1).hashCode());
		app.dispatch(54, c, 0);
		assertEquals(c, d.getChildAt(0).hashCode());
		assertEquals(0, ask1(5, c, 2));

		// Action 16 makes a the parent of b and returns the old parent, the desktop.
		assertEquals(desktop, ask1(16, b, a));
		assertEquals(a, ask1(3, b));
		assertEquals(view(a), view(b).getParent());
		assertEquals(b, ask1(4, a));
	}

	@Test
	public void hitTestOnBothPaths() {
		int a = create(0, 100, 100, 100, 100, 0);
		int inner = create(a, 10, 10, 30, 30, 0);
		frame();
		int[] loc = new int[2];
		view(inner).getLocationOnScreen(loc);
		// engine thread: stored geometry
		assertEquals(inner, ask1(22, loc[0] + 5, loc[1] + 5));
		// UI thread: live views
		com.jaltatra.mobile.amp.runtime.MemoryBlock mb = app.mb();
		// The same action 22 runs directly on this thread through the memory block: Reset, write x
		// and y, dispatch, then Reset again so getInt reads the answer.
		mb.Reset();
		mb.putInt(loc[0] + 5);
		mb.putInt(loc[1] + 5);
		app.runtime.ActionDispatch(0, 22);
		mb.Reset();
		assertEquals(inner, mb.getInt());
		assertEquals("outside every window", 0, ask1(22, 5000, 5000));

		// Action 55 tests a point in a's coordinates: (15,15) lies in inner, which spans 10..40,
		// (80,80) only in a, and (500,500) in neither.
		assertEquals(inner, ask1(55, a, 15, 15));
		assertEquals(a, ask1(55, a, 80, 80));
		assertEquals(0, ask1(55, a, 500, 500));
		// a point in a window below the desktop's children: only that window's offsets count
		int grand = create(inner, 2, 2, 5, 5, 0);
		// (3,3) in inner lies in grand, which spans 2..7.
		assertEquals(grand, ask1(55, inner, 3, 3));
	}

	@Test
	public void desktopAndBackground() {
		int a = create(0, 0, 0, 50, 50, 0);
		// After 118 gives a its background and 68 makes it the desktop, action 7 answers a.
		assertEquals(1, app.dispatch(0));
		assertEquals(1, app.dispatch(118, a, 0xFF00FF00, 1));
		frame();
		assertEquals(1, app.dispatch(68, a));
		assertEquals(a, ask1(7));
		assertTrue(((com.jaltatra.mobile.amp.runtime.ContainerView) view(a)).IsDesktop);
	}

	@Test
	public void paintRequestPostedOnce() {
		standin.Engine.clearMessages();
		int a = create(0, 0, 0, 50, 50, 0);
		frame();
		View root = activity.getWindow().getDecorView();
		// Two draws with nothing changed must post paint message 15 for the window only once.
		standin.Launcher.draw(root);
		standin.Launcher.draw(root);
		int n = 0;
		for (int[] m : standin.Engine.messages(15))
			if (m[1] == a)
				n++;
		assertEquals(1, n);
	}

	@Test
	public void subAppSharesAWindow() {
		int shared = create(0, 0, 0, 50, 50, 0);
		String url = "http://127.0.0.1/sub";
		// CreateApp returns the new app's desktop handle, and its view goes on top of the root.
		int subDesktop = app.call(() -> app.aws.CreateApp(url, 0));
		standin.Engine.App sub = engineOf(url);
		ViewGroup root = activity.findViewById(255);
		assertEquals(subDesktop, root.getChildAt(root.getChildCount() - 1).hashCode());
		int subWin = (Integer) sub.ask(1, "i", 0, 1, 1, 10, 10, 0xFF000000, 1.0f, 1, 0, 0, 0)[1];
		assertEquals(view(subDesktop), view(subWin).getParent());
		app.call(() -> { app.aws.SwitchApp(desktop); return null; });
		assertEquals(desktop, root.getChildAt(root.getChildCount() - 1).hashCode());
		app.call(() -> { app.aws.SwitchApp(subDesktop); return null; });
		assertEquals(subDesktop, root.getChildAt(root.getChildCount() - 1).hashCode());

		// Both registrations succeed, and each one counts until it is undone.
		assertTrue(app.call(() -> app.runtime.RegisterShareWindow(shared)));
		assertTrue(app.call(() -> app.runtime.RegisterShareWindow(shared)));
		assertTrue(sub.call(() -> sub.runtime.AttachShareWindow(shared)));
		int inShared = (Integer) sub.ask(1, "i", shared, 1, 1, 10, 10, 0xFF000000, 1.0f, 1, 0, 0, 0)[1];
		assertEquals(view(shared), view(inShared).getParent());
		// After detaching, the sub-app no longer knows the shared window, and the child it made
		// there has no sibling.
		sub.call(() -> { sub.runtime.DetachShareWindow(shared); return null; });
		assertEquals(0, (int) (Integer) sub.ask(12, "i", shared)[1]);
		assertEquals("no sibling in the shared window", 0, (int) (Integer) sub.ask(5, "i", inShared, 2)[1]);

		// two registrations: the window stays shared until both are undone
		app.call(() -> { app.runtime.UnregisterShareWindow(shared); return null; });
		assertTrue(sub.call(() -> sub.runtime.AttachShareWindow(shared)));
		sub.call(() -> { sub.runtime.DetachShareWindow(shared); return null; });
		app.call(() -> { app.runtime.UnregisterShareWindow(shared); return null; });
		// With both registrations undone, attaching fails.
		assertTrue(!sub.call(() -> sub.runtime.AttachShareWindow(shared)));
	}

	/** An app that ends releases its runtime: its timers post nothing more, the main app serves on. */
	@Test
	public void endedAppStopsItsTimers() {
		String url = "http://127.0.0.1/ends";
		app.call(() -> app.aws.CreateApp(url, 0));
		standin.Engine.App sub = engineOf(url);
		int w = (Integer) sub.ask(1, "i", 0, 0, 0, 10, 10, 0xFF000000, 1.0f, 1, 0, 0, 0)[1];
		// Action 58 sets a timer on w, which must post message 275 within 150 ms.
		sub.ask(58, "i", w, 0, 30, 0);
		standin.Engine.idleFor(150);
		assertTrue(standin.Engine.messages(275).size() > 0);
		// quit waits until the sub-app's engine thread has ended; messages are cleared after it,
		// so only later posts count.
		sub.quit();
		standin.Engine.clearMessages();
		standin.Engine.idleFor(150);
		assertEquals(0, standin.Engine.messages(275).size());
		assertEquals(desktop, ask1(7));
	}

	/** A sub-app's engine, once its AppMain is reached. */
	private static standin.Engine.App engineOf(String url) {
		// Idles the main looper until AppMain has stored the sub-app under its URL.
		while (standin.Engine.app(url) == null)
			standin.Engine.idleMain();
		return standin.Engine.app(url);
	}
}
