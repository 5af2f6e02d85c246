/*
 * Starts the app under Robolectric and checks that the engine's main app serves on its own thread.
 * It also checks that the root view holds only the desktop container, which the runtime knows as a
 * desktop window and which fills the screen's height. It then dispatches an action and reads the
 * desktop's handle, its hashCode, back from the memory block.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Launcher;
import zenmelin.tresnet.prdcercadeti.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsAndEngineServesDesktop() {
		MainActivity activity = Launcher.start();
		Engine.App app = Engine.main();
		// default Robolectric screen: 320x470 dp at mdpi, about 3.6 inches -> phone type 104
		assertEquals(104, app.mode);
		// The id the activity recorded must equal the id the shadow gives when asked through
		// call(), on the engine's thread, not on the test thread.
		assertEquals(JaltatraActivity.mThreadId, app.call(() -> NDKAppFunction.JavaGetCurrentThreadId()).intValue());

		ViewGroup root = activity.findViewById(255);
		assertEquals("splash gone, desktop only", 1, root.getChildCount());
		ContainerView desktop = (ContainerView) root.getChildAt(0);
		assertTrue(desktop.IsDesktop);
		AMWindow win = app.runtime.GetWindow(desktop.hashCode());
		assertNotNull(win);
		assertTrue(win.IsDesktopView);
		assertEquals("the size the screen gives", ((ViewGroup) root.getParent()).getHeight(), root.getHeight());
		assertEquals(root.getWidth(), desktop.getWidth());

		// Result 1 means the action was handled; Reset rewinds the block so getInt reads the first
		// value the action wrote.
		assertEquals(1, app.dispatch(7));
		app.mb().Reset();
		assertEquals(desktop.hashCode(), app.mb().getInt());
	}
}
