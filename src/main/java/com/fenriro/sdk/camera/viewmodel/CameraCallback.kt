package com.fenriro.sdk.camera.viewmodel

import java.io.File

interface CameraCallback {
    fun onVideoRecordingFinished(file: File)
}
