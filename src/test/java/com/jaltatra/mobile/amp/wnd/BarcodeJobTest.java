/*
 * Drives the scan action 115 end to end. The job runs on the engine thread while the test idles
 * the main looper until the scanner view appears. The test then hands the view its surface, pulls
 * the Camera out of its CameraManager by reflection, and feeds preview frames through the
 * Robolectric camera shadow. The tests check the decoded text and the values returned with it.
 * They also check that open maps are hidden during a scan and shown again, that the preview
 * closes, and that back cancels a scan while a rotation is posted to the engine.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltatra.mobile.amp.AppTest;
import com.jaltatra.mobile.amp.barcode.camera.CameraManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import standin.Engine;

public class BarcodeJobTest extends AppTest {
	private AMBarCodeContainer scanner() {
		return first(activity.findViewById(255), AMBarCodeContainer.class);
	}

	/** Starts a scan and gives the camera its surface, as the device does. */
	private Camera startScan(FutureTask<Object[]>[] scan) throws Exception {
		// submit rather than ask, since ask would block this thread until the scan ends, which
		// needs frames the test has not sent yet; exchange is used because the job already runs on
		// the engine's thread.
		scan[0] = app.submit(() -> app.exchange(115, "iisi"));
		AMBarCodeContainer c;
		while ((c = scanner()) == null)
			Engine.idleMain();
		// Robolectric does not create the surface itself, so the test tells each registered
		// callback.
		SurfaceHolder holder = c.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(c).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		// The camera is a private field, so reflection is the way to reach it for the shadow's
		// preview callback.
		java.lang.reflect.Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(c.getCameraManager());
	}

	/** An NV21 preview frame showing the code (black on white) at its left, halfway down. */
	private static byte[] frame(Camera cam, BitMatrix code) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter size
		// for each of two channels, so width*height*3/2 bytes; for example 640x480 needs 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		// Luminance 0xFF is white and chroma 128 is neutral, so the frame is grey-scale; set code
		// modules then get luminance 0, black.
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		// Rows are centred vertically; columns beyond the preview's width are dropped.
		int top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth() && x < size.width; x++)
				if (code.get(x, y))
					nv21[(top + y) * size.width + x] = 0;
		return nv21;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void scanQrThenCode128() throws Exception {
		int parent = create(0, 0, 0, 100, 100, 0);
		AMMapViewContainer map = (AMMapViewContainer) view((Integer) app.ask(78, "i", 0, parent, 1, 1, 0, 10, 1, 1.0, 2.0)[1]);
		FutureTask<Object[]>[] scan = new FutureTask[1];
		Camera cam = startScan(scan);
		assertEquals("maps pause during the scan", android.view.View.INVISIBLE, map.getVisibility());
		shadowOf(cam).invokePreviewCallback(new byte[cam.getParameters().getPreviewSize().width
				* cam.getParameters().getPreviewSize().height * 3 / 2]);
		Engine.idleFor(300); // the empty frame is decoded, the next asked for
		shadowOf(cam).invokePreviewCallback(frame(cam, new QRCodeWriter().encode("hello scan", BarcodeFormat.QR_CODE, 200, 200)));
		// In the answer, r[0] is the dispatch result and r[1] to r[4] follow the "iisi" order;
		// r[2] is 11 for the 10-character text, and r[4] differs between QR (20) and Code 128
		// (11).
		Object[] r = app.await(scan[0], 10000);
		assertEquals(1, r[1]);
		assertEquals(11, r[2]);
		assertEquals("hello scan", r[3]);
		assertEquals(20, r[4]);
		assertNull("the preview closes", scanner());
		assertEquals(android.view.View.VISIBLE, map.getVisibility());

		cam = startScan(scan);
		shadowOf(cam).invokePreviewCallback(frame(cam, new Code128Writer().encode("ABC-123", BarcodeFormat.CODE_128, 300, 60)));
		r = app.await(scan[0], 10000);
		assertEquals("ABC-123", r[3]);
		assertEquals(11, r[4]);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void backKeyCancelsAndRotationIsPosted() throws Exception {
		FutureTask<Object[]>[] scan = new FutureTask[1];
		startScan(scan);
		Engine.clearMessages();
		// Messages are cleared first, so the check below counts only what the rotation posted as
		// 1333.
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Object[] r = app.await(scan[0], 10000);
		// A cancelled scan answers 65535 in its first value.
		assertEquals(65535, r[1]);
		assertTrue(Engine.messages(1333).size() >= 1);
		assertEquals("back is the app's again", 0, Engine.messages(1334).size());
		// With the scan gone, the second back press reaches the app as message 1334.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Engine.messages(1334).size());
	}
}
