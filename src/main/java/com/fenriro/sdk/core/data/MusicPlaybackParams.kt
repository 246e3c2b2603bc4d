package com.fenriro.sdk.core.data

/**
 * How the camera plays the chosen music track while recording; a looping track restarts at its end.
 */
data class MusicPlaybackParams(private val looping: Boolean = false) {
    fun isLooping(): Boolean = looping
}
