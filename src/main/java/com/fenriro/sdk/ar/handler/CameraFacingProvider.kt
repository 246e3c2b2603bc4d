/*
 * Works out which camera facing to open from the config flags and a stored preference, and writes
 * the chosen facing back as a front/back boolean.
 */
package com.fenriro.sdk.ar.handler

import com.fenriro.android.sdk.camera.CameraFacing

class CameraFacingProvider(
    private val cameraConfig: CameraConfig,
    private val cameraPreference: CameraPreferences
) {

    /**
     * With isSaveLastCameraFacing false, isStartFrontFacingFirst alone decides: true gives FRONT,
     * false gives BACK.
     */
    fun getCameraFacing(): CameraFacing =
        when (
            when {
                cameraConfig.isSaveLastCameraFacing -> cameraPreference.getFacing(
                    cameraConfig.isStartFrontFacingFirst
                )
                else -> cameraConfig.isStartFrontFacingFirst
            }
        ) {
            true -> CameraFacing.FRONT
            else -> CameraFacing.BACK
        }

    /**
     * Every facing other than FRONT is stored as false, which getCameraFacing reads back as BACK.
     */
    fun setCameraFacing(facing: CameraFacing) {
        val isFacingFront = facing == CameraFacing.FRONT
        cameraPreference.setFacing(isFacingFront)
    }
}
