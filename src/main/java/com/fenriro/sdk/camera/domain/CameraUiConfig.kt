package com.fenriro.sdk.camera.domain

/**
 * Camera screen options set by the host; the PiP hint is shown only when enabled.
 */
data class CameraUiConfig(private val pipHintEnabled: Boolean = true) {
    fun isPipHintEnabled(): Boolean = pipHintEnabled
}
