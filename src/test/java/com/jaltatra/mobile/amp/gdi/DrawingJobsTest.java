/*
 * Checks the drawing layer on an hdpi screen with native graphics. Windows painted from a DC show
 * their MemBitmap scaled by the density. The GDI swaps unlocked bitmaps out when asked for memory
 * and brings their pixels back on the next draw. Brushes, DrawTextExec and RegionEx must follow
 * their latest settings, not earlier ones. shot() lets a frame pass before capturing the decor
 * view, so pending invalidations are drawn first.
 */
package com.jaltatra.mobile.amp.gdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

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
		// The DC is given scale 1.5 to match hdpi, so this 40x30 bitmap covers 60x45 pixels of the
		// window.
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
		// Offset 55 lies inside the 60-pixel painted width and 65 lies past it, so the second
		// check proves the bitmap was scaled rather than filling the whole window.
		assertEquals(0xFF00FF00, s.getPixel(at[0] + 55, at[1] + 40));
		assertTrue("scaled by 1.5: 40 px wide shows as 60", s.getPixel(at[0] + 65, at[1] + 40) != 0xFF00FF00);

		// Asking for exactly one bitmap's bytes (40*30*4 = 4800, four bytes per ARGB pixel) frees
		// exactly one; the test expects green to go and blue to stay.
		int freed = app.gdi.swap(40 * 30 * 4);
		assertEquals(40 * 30 * 4, freed);
		assertNull("swapped out", green.getBitmapDirect());
		assertNotNull("one is enough", blue.getBitmapDirect());
		// Invalidating makes the next draw ask for the bitmap again, which restores the swapped
		// pixels.
		view(a).invalidate();
		s = shot();
		assertEquals("the same pixels come back", 0xFF00FF00, s.getPixel(at[0] + 55, at[1] + 40));
		assertNotNull(green.getBitmapDirect());

		// With both bitmaps locked, even a one-byte request frees nothing.
		green.lock(true);
		blue.lock(true);
		assertEquals("locked bitmaps stay", 0, app.gdi.swap(1));
	}

	@Test
	public void brushAndTextFollowTheirLastSettings() {
		MemBitmap bmp = new MemBitmap(40, 30, 0xFFFFFFFF);
		app.gdi.addObject(bmp);
		bmp.getBitmap(app.gdi, true);
		DC dc = new DC(app.gdi, bmp, 0, 1.0f);
		dc.mBrush = dc.new Brush(0xFFFF0000, DC.Brush.BS_HATCHED, DC.Brush.HS_CROSS, false);
		// Pixel (1,1) falls in a gap of the cross hatch, so it stays 0; after update with style 0
		// the same pixel is painted red.
		assertEquals("a hatch leaves gaps", 0, dc.createBrushBitmap(16, 16).getPixel(1, 1));
		dc.mBrush.update(0xFFFF0000, 0, 0, false);
		assertEquals("solid now", 0xFFFF0000, dc.createBrushBitmap(16, 16).getPixel(1, 1));
		// word break in an edit control, in a rect narrower than a character: one per line
		float lines = new DrawTextExec(dc, "a\nb\nc", new float[] { 0, 0, 1, 100 }, 0x2000 | 0x400).execCalc();
		// A rect 1 unit wide cannot hold one character, so breaking "abc" with the extra 0x10 flag
		// must measure the same height as three explicit lines.
		assertEquals(lines, new DrawTextExec(dc, "abc", new float[] { 0, 0, 1, 100 }, 0x10 | 0x2000 | 0x400).execCalc(), 0);
	}

	@Test
	public void regionsFollowTheirLastShape() {
		RegionEx r = new RegionEx();
		r.createRect(0, 0, 10, 10);
		r.createElliptic(0, 0, 100, 100);
		assertEquals("the ellipse, not the old rect", RegionEx.COMPLEXREGION, r.getType());
		RegionEx bar = new RegionEx();
		bar.createRect(90, 40, 200, 60);
		r.op(r, bar, RegionEx.RGN_OR);
		assertTrue("the ellipse stays in the union", r.contains(50, 50));
		assertTrue(r.contains(150, 50));
		// A path is built here before the shape changes, so the next getPath must rebuild it from
		// the new rect instead of returning the cached one.
		r.getPath(true);
		r.createRect(200, 200, 210, 210);
		RectF outline = new RectF();
		r.getPath(true).computeBounds(outline, true);
		assertEquals("the new rect, not the old path", new RectF(200, 200, 210, 210), outline);
	}
}
