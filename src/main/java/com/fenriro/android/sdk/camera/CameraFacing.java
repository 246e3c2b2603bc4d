/*
 * Maps camera facing choices onto the camera2 lens-facing constants, with NONE holding -1 because
 * it matches no lens.
 */
package com.fenriro.android.sdk.camera;

import android.hardware.camera2.CameraCharacteristics;

public enum CameraFacing {
  NONE(-1),
  FRONT(CameraCharacteristics.LENS_FACING_FRONT),
  BACK(CameraCharacteristics.LENS_FACING_BACK);

  private final int value;

  CameraFacing(int facing) {
    this.value = facing;
  }

  public final int getValue() {
    return value;
  }

  /**
   * NONE is neither FRONT nor BACK, so NONE.opposite() returns FRONT.
   */
  public CameraFacing opposite() {
    return this == FRONT ? BACK : FRONT;
  }
}
