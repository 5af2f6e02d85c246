/*
 * Scans barcodes from a camera preview laid over the app's main container view. Instance builds a
 * view and adds it to the main window. startBarcodeCapture pauses the maps, registers the status
 * and return-key listeners, and opens the camera through InitCameraManager, which waits for
 * surfaceCreated if no surface exists yet. A decode result in handleDecode, or the return key in
 * OnReturn, is reported to actionProvider. stopBarcodeCapture then closes the camera, restores the
 * maps and listeners, and removes the view. AutoSizeView sizes the view so the preview keeps the
 * camera's aspect ratio while covering the screen.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.barcode.InactivityTimer;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.barcode.camera.CameraManager;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;

/**
 * Full-screen camera preview that scans barcodes and reports through actionProvider: RESULT_OK
 * when decoded, RESULT_CANCELED when cancelled with the return key.
 */
public class AMBarCodeContainer extends SurfaceView implements
		JaltatraActivity.ActivityStatusListener, SurfaceHolder.Callback, JaltatraActivity.ActivityReturnKeyListener {
	private static final String TAG = AMBarCodeContainer.class.getSimpleName();
	private static AMBarCodeContainer barcodeContainer = null;
	private JaltatraActivity activity;
	private DeviceUtility device;
	private boolean bLastStatusBarStatus = true;
	private BarCodeCaptureHandler handler;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether InitCameraManager
	 * opens the camera at once or installs the surface callback and waits.
	 */
	private boolean hasSurface = false;
	private Collection<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private CameraManager cameraManager;
	/**
	 * Becomes true only after InitBarCode has added the view to the main window.
	 */
	private boolean bInit;
	/**
	 * True between startBarcodeCapture and stopBarcodeCapture, and only then does OnScreenRotation
	 * resize the view and restart the preview.
	 */
	private boolean bStartedCapture=false;
	private WindowActionProvider actionProvider;
	public boolean bScreenRotated = false;
	public AMBarCodeContainer(Context context) {
		super(context);
		activity = (JaltatraActivity) context;
		device = new DeviceUtility(activity);
		bLastStatusBarStatus = device.IsStatusBarVisible();
		inactivityTimer = new InactivityTimer(activity);
		
	}

	public boolean IsInitialized() {
		return bInit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps on the preview from reaching views underneath it.
		return true;
	}

	/**
	 * Each call builds and adds a new container, which leaves when its capture stops; the static
	 * field keeps only the latest one.
	 */
	public static final AMBarCodeContainer Instance(Context context) {
		barcodeContainer = new AMBarCodeContainer(context);
		if (barcodeContainer != null)
			barcodeContainer.InitBarCode();
		return barcodeContainer;
	}

	public void setActionProvider(WindowActionProvider provider) {
		actionProvider = provider;
	}

	/**
	 * Holds the last decode. It is cleared when capture starts and set in handleDecode before the
	 * provider is told, so the provider can read it from onResult.
	 */
	public Result result ;
	public void startBarcodeCapture() {
		if (activity != null) {
			activity.pauseAllMap();
			activity.addStatusListener(this);

		}
		setVisibility(View.VISIBLE);
		bringToFront();
		inactivityTimer.onResume();
		activity.setReturnkeyListener(this);
		result = null;
		// Creates a fresh CameraManager and opens the camera now or on surfaceCreated.
		this.onResume();
		bStartedCapture = true;
	}

	public void stopBarcodeCapture() {
		bStartedCapture = false;
		setVisibility(View.INVISIBLE);
		activity.setReturnkeyListener(null);

		// Cleared before teardown so the provider that was notified gets no second report.
		actionProvider = null;
		this.onPause();
		if (activity != null) {
			activity.resumeAllMap();
			activity.removeStatusListener(this);
			activity.setReturnkeyListener(null);
		}
		inactivityTimer.shutdown();
		// the next scan adds a container of its own
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}

	public void InitBarCode() {

		try {
			ContainerView.LayoutParams layoutCamera=null;
			Point pt = new Point();
			// Starts at full screen size at the origin. AutoSizeView replaces the size once the
			// camera resolution is known.
			device.getScreenSize(pt);
			layoutCamera = new ContainerView.LayoutParams(
					pt.x, pt.y, 0, 0);
			setLayoutParams(layoutCamera);

			ContainerView MainView = (ContainerView) activity
					.findViewById(WindowsMacroDef.MAINWINDOW_ID);
			MainView.addView(this);

			bInit = true;
		} catch (Exception e) {
			return;
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Guards against opening the driver twice when InitCameraManager and surfaceCreated both
		// reach this point.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// AutoSizeView reads getCameraResolution, which is only set once the driver is open.
			AutoSizeView();
			// Only one handler exists at a time. onPause quits it and nulls it, so the next open
			// builds a new one.
			if (handler == null) {
				handler = new BarCodeCaptureHandler(activity, this,
						decodeFormats, characterSet, cameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void InitCameraManager() {
		if (cameraManager != null) { // 之前已经初始化,先关闭
			cameraManager.closeDriver();
			cameraManager = null;
		}

		cameraManager = new CameraManager(activity.getApplication());
		SurfaceHolder surfaceHolder = this.getHolder();
		if (hasSurface) {
			// The surface already exists, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		// Passed to the next BarCodeCaptureHandler built in initCamera.
		decodeFormats = null;
		inactivityTimer.onResume();
	}

	public void onResume() {
		InitCameraManager();
	}

	public void onPause() {
		if (handler != null) {
			// The capture handler is quit before the camera driver is closed below.
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		// Removes the callback only while it is still waiting for a surface. Once a surface exists
		// the callback stays, so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = this.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	public void onDestroy() {
		inactivityTimer.shutdown();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A repeated surfaceCreated does not open the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}
	
	/**
	 * Combines the display rotation with the first back-facing camera's mounting angle. For a back
	 * camera mounted at 90, a portrait display (ROTATION_0) gives (90 - 0 + 360) % 360 = 90.
	 * Rotated to ROTATION_90, it gives (90 - 90 + 360) % 360 = 0.
	 */
	public int getScreenRotation(){
		 int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		 int degrees = 0;
		 switch (rotation) {
		 case Surface.ROTATION_0: degrees = 0; break;
		 case Surface.ROTATION_90: degrees = 90; break;
		 case Surface.ROTATION_180: degrees = 180; break;
		 case Surface.ROTATION_270: degrees = 270; break;
		 }

		 Camera.CameraInfo info = new Camera.CameraInfo();
		 int iRotation = 0;
		 int numberOfCameras = Camera.getNumberOfCameras();
		 Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		 for(int i=0; i<numberOfCameras; i++){
			 Camera.getCameraInfo(i, cameraInfo);
			 if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
				 Camera.getCameraInfo(i, info);
				 break;
			 }
		 }
		 if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			 iRotation = (info.orientation + degrees) % 360;
			 iRotation = (360 - iRotation) % 360;  // compensate the mirror
		 } else {  // back-facing
			 iRotation = (info.orientation - degrees + 360) % 360;
		 }
		return iRotation;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next InitCameraManager will install the callback and wait instead of opening the
		// camera on a dead surface.
		hasSurface = false;
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The result is stored before onResult so the provider can read it. stopBarcodeCapture
		// then drops the provider and removes this view.
		Log.i(TAG, rawResult.getText());
		result = rawResult;
		if(actionProvider != null){
			actionProvider.onResult(Activity.RESULT_OK);
		}
		stopBarcodeCapture();
	}

	@Override
	public void OnReturn() {
		if(actionProvider != null){
			actionProvider.onResult(Activity.RESULT_CANCELED);
		}
		stopBarcodeCapture();
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	/**
	 * Scales the preview to cover the screen while keeping the camera's aspect ratio. One side
	 * matches the screen and the other may spill past it. Across 90 or 270 degrees the camera's
	 * width and height trade places.
	 */
	public void AutoSizeView() {
		Point pt = new Point();
		//可见区域的宽高 不含状态栏和 导航栏
		device.getScreenSize(pt);  
		// 相机preview的分辨率 已经在相机打开后设置
		Point p = cameraManager.getCameraResolution();
		// 纵向
		if (pt.x < pt.y) {
			ContainerView.LayoutParams layoutCamera = (ContainerView.LayoutParams) getLayoutParams();
			if (layoutCamera != null) {
				int iRotation = getScreenRotation();
				if(iRotation == 90 || iRotation == 270){
					// Example: a 1080x2340 screen with a 1920x1080 camera at 90 degrees gives
					// width = 2340 * 1080 / 1920 = 1316. That is wider than 1080, so the view
					// overflows sideways and height stays 2340.
					layoutCamera.width = (int) (pt.y * ((float) p.y / (float) p.x));
				}else{
					layoutCamera.width = (int) (pt.y * ((float) p.x / (float) p.y));
				}
				layoutCamera.height = pt.y;
				// If matching the height leaves the view narrower than the screen, width is pinned
				// to the screen and height is derived from it instead.
				if (layoutCamera.width < pt.x) {
					layoutCamera.width = pt.x;
					if(iRotation == 90 || iRotation == 270){
						layoutCamera.height = (int) (pt.x * ((float) p.x / (float) p.y));
					}else{
						layoutCamera.height = (int) (pt.x * ((float) p.y / (float) p.x));
					}
				}
				// The w and h fields get the same size as width and height.
				layoutCamera.w = layoutCamera.width;
				layoutCamera.h = layoutCamera.height;
			}
			setLayoutParams(layoutCamera);
			measure(layoutCamera.width, layoutCamera.height);
		} else {
			ContainerView.LayoutParams layoutCamera = (ContainerView.LayoutParams) getLayoutParams();
			if (layoutCamera != null) {
				// Landscape matches width first. A 1920x1080 screen with a 1920x1080 camera at 0
				// degrees gives height = 1920 * 1080 / 1920 = 1080, so no fallback is needed.
				layoutCamera.width = pt.x;
				int iRotation = getScreenRotation();
				if(iRotation == 90 || iRotation == 270){
					layoutCamera.height = (int) (pt.x * ((float) p.x / (float) p.y));
				}else{
					layoutCamera.height = (int) (pt.x * ((float) p.y / (float) p.x));
				}
				// If the height falls short of the screen, height is pinned to the screen and
				// width is derived from it.
				if (layoutCamera.height < pt.y) {
					layoutCamera.height = pt.y;
					if(iRotation == 90 || iRotation == 270){
						layoutCamera.width = (int) (pt.y * ((float) p.y / (float) p.x));
					}else{
						layoutCamera.width = (int) (pt.y * ((float) p.x / (float) p.y));
					}
				}
				layoutCamera.w = layoutCamera.width;
				layoutCamera.h = layoutCamera.height;
			}
			setLayoutParams(layoutCamera);
			measure(layoutCamera.width, layoutCamera.height);
		}

	}

	@Override
	public void OnScreenRotation() {
		// The view is resized first, then the camera is closed and reopened with a new
		// CameraManager for the new orientation.
		if(bStartedCapture){
			bScreenRotated = true;
			// 重新调整size
			AutoSizeView();
			// 重新点亮预览
			this.onPause();
			this.onResume();
		}
	}
}
