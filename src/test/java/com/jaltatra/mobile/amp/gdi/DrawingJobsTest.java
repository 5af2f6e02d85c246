package com.jaltatra.mobile.amp.gdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jaltatra.mobile.amp.AppTest;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Launcher;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "hdpi")
public class DrawingJobsTest extends AppTest {
	private Bitmap shot() {
		frame();
		return Launcher.draw(activity.getWindow().getDecorView());
	}

	/** A window painted with a DC: its MemBitmap's pixels, scaled by the density. */
	private MemBitmap paint(int window, int color) {
		MemBitmap bmp = new MemBitmap(40, 30, color);
		app.gdi.addObject(bmp);
		assertNotNull(bmp.getBitmap(app.gdi, true));
		((ContainerView) view(window)).PaintView(new DC(app.gdi, bmp, window, 1.5f));
		return bmp;
	}

	@Test
	public void windowShowsItsDcAndSwappedPixelsComeBack() {
		int a = create(0, 10, 10, 100, 100, 0);
		int b = create(0, 150, 10, 100, 100, 0);
		MemBitmap green = paint(a, 0xFF00FF00);
		MemBitmap blue = paint(b, 0xFF0000FF);
		int[] at = new int[2];
		view(a).getLocationInWindow(at);
		Bitmap s = shot();
		assertEquals(0xFF00FF00, s.getPixel(at[0] + 55, at[1] + 40));
		assertTrue("scaled by 1.5: 40 px wide shows as 60", s.getPixel(at[0] + 65, at[1] + 40) != 0xFF00FF00);

		int freed = app.gdi.swap(40 * 30 * 4);
		assertEquals(40 * 30 * 4, freed);
		assertNull("swapped out", green.getBitmapDirect());
		assertNotNull("one is enough", blue.getBitmapDirect());
		view(a).invalidate();
		s = shot();
		assertEquals("the same pixels come back", 0xFF00FF00, s.getPixel(at[0] + 55, at[1] + 40));
		assertNotNull(green.getBitmapDirect());

		green.lock(true);
		blue.lock(true);
		assertEquals("locked bitmaps stay", 0, app.gdi.swap(1));
	}
}
