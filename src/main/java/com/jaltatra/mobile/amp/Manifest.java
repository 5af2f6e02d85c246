/*
 * Holds the MAPS_RECEIVE permission name as a constant for code references.
 */
package com.jaltatra.mobile.amp;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.jaltatra.mobile.permission.MAPS_RECEIVE";
  }
}
