/*
 * Default OpenCameraInterface that delegates to Camera.open(), which returns null when the device
 * has no back-facing camera.
 */
package com.jaltatra.mobile.amp.barcode.camera;

import android.hardware.Camera;

/**
 * 
 * @desc     : 打开摄像头接口默认实现
 */
final class DefaultOpenCameraInterface implements com.jaltatra.mobile.amp.barcode.camera.OpenCameraInterface {

  public Camera open() {
    return Camera.open();
  }

}
