/*
 * Resets the camera to back facing, unmuted, no chosen camera id and reset device info.
 */
package com.fenriro.sdk.media.duration

import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.android.sdk.camera.CameraFacing

fun CameraApi.resetCameraSettings() {
    this.applyCameraSettings(CameraFacing.BACK)
    this.setMuted(false)
    this.setCameraId(null)
    deviceInfo.reset()
}
