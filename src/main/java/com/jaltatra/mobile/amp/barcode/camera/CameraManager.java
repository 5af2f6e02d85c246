/*
 * Owns one android.hardware.Camera. openDriver opens it once, binds the preview surface, applies
 * the exposure settings and records the preview size. startPreview and stopPreview toggle the
 * previewing flag, and requestPreviewFrame asks for one frame at a time on the given handler.
 * Every state-changing method is synchronized on the manager. Call openDriver before startPreview,
 * because the preview calls do nothing while camera is null.
 */
package com.jaltatra.mobile.amp.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.jaltatra.mobile.amp.barcode.exposure.DefaultExposureInterface;
import com.jaltatra.mobile.amp.barcode.exposure.ExposureInterface;

import java.io.IOException;

/**
 * Opens the camera for scanning, runs its preview and hands preview frames to the decoder.
 */
public final class CameraManager {
	private final OpenCameraInterface openCamera = new DefaultOpenCameraInterface();
	private final ExposureInterface exposure = new DefaultExposureInterface();
	private Camera camera;
	/**
	 * Null until openDriver sets it.
	 */
	private Point cameraResolution;
	/**
	 * Lets startPreview and stopPreview each act only once per change of state.
	 */
	private boolean previewing;

	public CameraManager(Context context) {
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// A repeat call reuses the open camera and only rebinds the surface and the parameters.
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = openCamera.open();
			if (theCamera == null)
				throw new IOException("No camera to open");
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		Camera.Parameters parameters = theCamera.getParameters();
		exposure.setExposure(parameters, false);
		theCamera.setParameters(parameters);
		// Read back from the camera after setParameters, so the size is what the camera holds
		// rather than what the edited copy asked for.
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback, so no frame is delivered after the preview
			// stops.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message what, with the frame's width and height
	 * in arg1 and arg2 and its NV21 bytes as obj.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// The callback fires for a single frame, so each further frame must be asked for
			// again. Requests made while not previewing are dropped without notice.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Width and height come from cameraResolution as openDriver set it, not from
					// the frame itself.
					handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
