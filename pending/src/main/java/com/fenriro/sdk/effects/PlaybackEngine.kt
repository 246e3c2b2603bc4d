package com.fenriro.sdk.effects

import android.util.Size
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal interface PlaybackEngine {

    fun start()

    fun setVolume(volume: Float)

    /**
     * The default does nothing, so implementations that ignore surface size need not override it.
     */
    fun setSurfaceSize(surfaceWidth: Int, surfaceHeight: Int) {
        // No-op by default.
    }

    fun setDrawSize(size: Size)

    fun setCommandReceiver(receiver: RenderCommandReceiver)

    fun setListener(listener: PlaybackListener)

    fun seekTo(
        timeBundle: TimeBundle,
        currentRange: Int,
    )

    fun setTracks(tracks: List<MusicEffect>)

    fun setMuted(isLoop: Boolean)

    fun getPosition(): TimeBundle

    fun setSpeed(value: Float)

    fun setVideoRanges(ranges: List<VideoRecordRange>)

    fun pause()

    fun release()

    /**
     * Receives engine state changes and errors.
     */
    interface PlaybackListener {
        fun onStateChanged(newState: PlayerState)

        fun onError(error: PlayerError)
    }
}
