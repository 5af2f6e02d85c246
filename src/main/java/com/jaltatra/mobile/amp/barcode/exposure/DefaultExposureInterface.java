/*
 * Fallback ExposureInterface whose setExposure leaves the camera parameters unchanged whatever
 * lightOn is.
 */
package com.jaltatra.mobile.amp.barcode.exposure;

import android.hardware.Camera;

/**
 * 曝光度接口默认实现
 */

public final class DefaultExposureInterface implements ExposureInterface {

  public void setExposure(Camera.Parameters parameters, boolean lightOn) {
    //do nothing
  }

}
