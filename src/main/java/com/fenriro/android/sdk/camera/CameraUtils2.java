/*
 * Reads lens facing, sensor orientation and supported output sizes from camera2 characteristics.
 * When a value is absent, a fixed default is used in its place.
 */
package com.fenriro.android.sdk.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;

final class CameraUtils2 {

  static int getLensFacing(CameraCharacteristics characteristics) {
    final Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
    // A camera that reports no facing is treated as front-facing.
    return lensFacing != null ? lensFacing : CameraMetadata.LENS_FACING_FRONT;
  }

  /**
   * Matches only exact width and height against the sizes offered for ImageReader output. For
   * example, 1280x720 does not match 720x1280.
   */
  static boolean isSizeSupported(StreamConfigurationMap map, Size size) {
    Size[] sizes = map.getOutputSizes(ImageReader.class);
    for (Size supportedSize : sizes) {
      if (size.equals(supportedSize)) {
        return true;
      }
    }
    return false;
  }

  static int getSensorOrientation(CameraCharacteristics characteristics) {
    final Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    // When no orientation is reported, 270 degrees is assumed.
    return orientation != null ? orientation : 270;
  }
}
