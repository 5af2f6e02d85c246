/*
 * Abstraction for obtaining a Camera, so the opening strategy can be swapped.
 */
package com.jaltatra.mobile.amp.barcode.camera;

import android.hardware.Camera;

/**
 * @desc     : 摄像头接口，有默认实现
 */
public interface OpenCameraInterface {

  public abstract Camera open();

}
