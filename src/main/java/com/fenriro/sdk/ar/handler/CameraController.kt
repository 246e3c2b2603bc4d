/*
 * Wraps a CameraApi and forwards nearly every call to it, one or a few calls per method. The
 * CameraConfig supplies the fps mode used when the preview starts and the takePhotoOnTap flag that
 * picks the branch in startFrameProcessing. The class keeps no state of its own beyond these two
 * references, so the order of calls is left to the callers and to CameraApi.
 */
package com.fenriro.sdk.ar.handler

import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import com.fenriro.android.sdk.camera.CameraApi
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraListener
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.params.ColorFormat
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.pip.params.PiPParamsComposition

/**
 * An internal class to perform camera actions w/ UI intercation
 */
class CameraController(
    private val sdkManager: CameraApi,
    private val cameraConfig: CameraConfig
) {
    /**
     * Stops the camera first, then calls setFlashEnabled(false).
     */
    fun stopCamera() {
        sdkManager.stop()
        sdkManager.setFlashEnabled(false)
    }

    fun setRecordDuration(value: Long) {
        sdkManager.seekTo(value)
    }

    fun loadVideo(videoUri: Uri) {
        sdkManager.deleteUri(videoUri)
    }

    /**
     * The CameraApi is configured in a fixed sequence: surface, hardware class, the config's fps
     * mode, preview size and listener, with applyCameraSettings for the facing called last, after
     * all the others.
     */
    fun startPreview(
        surfaceView: SurfaceView,
        callback: CameraListener,
        preferredSize: Size,
        hardwareClass: PerformanceClass,
        cameraFacing: CameraFacing
    ) {
        sdkManager.setPreviewView(surfaceView)
        sdkManager.setHardwareListener(hardwareClass)
        sdkManager.applyDeviceParams(cameraConfig.cameraFpsMode)
        sdkManager.setPreviewSize(preferredSize)
        sdkManager.setListener(callback)
        sdkManager.applyCameraSettings(cameraFacing)
    }

    fun switchFacing(facing: CameraFacing) {
        sdkManager.applyCameraSettings(facing)
    }

    fun applyComposition(composition: PiPParamsComposition) {
        sdkManager.setCallback(composition)
    }

    /**
     * Calls start, setFlashEnabled(true) and resume in that order; setMuted(true) follows only
     * when isRecording is true, and nothing is muted otherwise.
     */
    fun startCamera(isRecording: Boolean) {
        sdkManager.start()
        sdkManager.setFlashEnabled(true)
        sdkManager.resume()

        if (isRecording) {
            sdkManager.setMuted(true)
        }
    }

    fun releaseSurface() {
        sdkManager.releaseSurface()
    }

    /**
     * The flag goes to setMuted unchanged, so enabled = true results in setMuted(true).
     */
    fun setRecordingEnabled(enabled: Boolean) {
        sdkManager.setMuted(enabled)
    }

    fun pauseCamera() {
        sdkManager.close()
    }

    /**
     * With takePhotoOnTap set, only pause is called; otherwise frames are configured as RGBA with
     * ProcessImageParams(false, null), and pause is not called.
     */
    fun startFrameProcessing() {
        if (cameraConfig.takePhotoOnTap) {
            sdkManager.pause()
        } else {
            sdkManager.configure(ColorFormat.RGBA, ProcessImageParams(false, null))
        }
    }
}
