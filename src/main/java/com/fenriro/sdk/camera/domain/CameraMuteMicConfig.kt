/*
 * Per-mode microphone mute flags; by default only normal mode records unmuted.
 */
package com.fenriro.sdk.camera.domain

data class CameraMuteMicConfig(
        val muteInNormalMode: Boolean = false,
        val muteInPipMode: Boolean = true,
        val muteWithAudioTrack: Boolean = true
)
