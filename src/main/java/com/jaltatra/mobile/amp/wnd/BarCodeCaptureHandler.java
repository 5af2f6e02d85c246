/*
 * The constructor sets the reader's hints, starts a decoding HandlerThread and asks the camera for
 * one preview frame there. Each frame is decoded on that thread, and the outcome is posted back to
 * this main-thread handler. A success goes to the container, and a failure asks for the next
 * frame, so only one frame is in flight at a time. quitSynchronously clears running first so late
 * answers are ignored, then stops the preview, quits the decoding looper and waits up to 500 ms.
 */
package com.jaltatra.mobile.amp.wnd;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.barcode.BarCodeMacroDef;
import com.jaltatra.mobile.amp.barcode.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs a scan: starts the preview, decodes its frames one at a time on a thread of its own, and
 * hands the first barcode found to the container.
 */
public final class BarCodeCaptureHandler extends Handler {
	private final AMBarCodeContainer container;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("BarCodeDecode");
	private final Handler decodeHandler;
	/**
	 * Once false it stays false; this handler is never restarted.
	 */
	private boolean running = true;

	public BarCodeCaptureHandler(JaltatraActivity activity, AMBarCodeContainer container,
			Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.container = container;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Without a POSSIBLE_FORMATS hint the reader tries every format it supports, and an empty
		// collection counts as none given.
		if (decodeFormats != null && !decodeFormats.isEmpty())
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		reader.setHints(hints);
		decodeThread.start();
		// Created after start, because a handler needs the thread's looper and getLooper waits for
		// it to exist.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == BarCodeMacroDef.BARCODE_DECODE)
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				else if (msg.what == BarCodeMacroDef.BARCODE_QUIT)
					Looper.myLooper().quit();
			}
		};
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, BarCodeMacroDef.BARCODE_DECODE);
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Takes the NV21 frame's first width*height bytes as the luminance plane, over the
			// whole frame with no crop or mirroring. A 640x480 frame reads 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			// The reset runs after every attempt, so state from decodeWithState does not carry
			// over to the next frame.
			reader.reset();
		}
		if (result != null)
			obtainMessage(BarCodeMacroDef.BARCODE_DECODE_SUCCESS, result).sendToTarget();
		else
			obtainMessage(BarCodeMacroDef.BARCODE_DECODE_FAILED).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// Answers posted before quitSynchronously but handled after it are ignored.
		if (!running)
			return;
		if (msg.what == BarCodeMacroDef.BARCODE_DECODE_SUCCESS) {
			// No frame is asked for after a success, so decoding stops until
			// BARCODE_RESTART_PREVIEW arrives.
			container.handleDecode((Result) msg.obj, null);
		} else if (msg.what == BarCodeMacroDef.BARCODE_DECODE_FAILED
				|| msg.what == BarCodeMacroDef.BARCODE_RESTART_PREVIEW) {
			cameraManager.requestPreviewFrame(decodeHandler, BarCodeMacroDef.BARCODE_DECODE);
		}
	}

	/**
	 * Stops the preview and the decoding thread, and drops any answer still queued.
	 */
	public void quitSynchronously() {
		running = false;
		cameraManager.stopPreview();
		// The quit is queued behind any pending decode message rather than stopping the thread at
		// once.
		decodeHandler.obtainMessage(BarCodeMacroDef.BARCODE_QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Clears answers the decoding thread posted during the join.
		removeMessages(BarCodeMacroDef.BARCODE_DECODE_SUCCESS);
		removeMessages(BarCodeMacroDef.BARCODE_DECODE_FAILED);
	}
}
