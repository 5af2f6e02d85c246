package com.jaltatra.mobile.amp.barcode.exposure;

import android.hardware.Camera;

/**
 * 曝光度接口
 */
public interface ExposureInterface {

  /**
   * Sets exposure as appropriate and permitted.
   *
   * @param parameters camera configuration to set
   * @param lightOn if true, we want to make the camera run in a more light-sensitive mode
   */
  public void setExposure(Camera.Parameters parameters, boolean lightOn);

}
