/*
 * Playback control: seeking by time, with the previous sync point by default, or by frame;
 * clearing; pausing; and play, which reports finished, failed or paused.
 */
package com.fenriro.sdk.ve.media

interface PlaybackController {

    enum class PlayState {
        FINISHED, FAILED, PAUSED
    }

    enum class SeekMode {
        PREVIOUS_SYNC, NEXT_SYNC
    }

    fun seekTo(timeUs: Long, mode: SeekMode = SeekMode.PREVIOUS_SYNC)

    fun seekToFrame(frame: Int)

    fun clear()

    fun play(): PlayState

    fun pause()
}
