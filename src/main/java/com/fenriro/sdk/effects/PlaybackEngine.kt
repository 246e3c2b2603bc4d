/*
 * Declares the contract for a playback engine that takes sizes, volume, speed, seeks, ranges and
 * music tracks, hands render commands to a RenderCommandReceiver and reports state changes and
 * errors to a PlaybackListener.
 */
package com.fenriro.sdk.effects

import android.util.Size
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effect.track.TrackInfo

interface PlaybackEngine {

    fun resetPlayback()

    fun setVolume(volume: Float)

    /**
     * Implementations may skip this, because the default body ignores both values.
     */
    fun setSurfaceSize(surfaceWidth: Int, surfaceHeight: Int) {
        // No-op by default.
    }

    fun setDrawSize(size: Size)

    fun setRenderCommandReceiver(receiver: RenderCommandReceiver)

    fun setPlaybackListener(listener: PlaybackListener)

    fun seekTo(
        timeBundle: TimeBundle,
        currentRange: Int,
    )

    fun setMusicEffects(tracks: List<TrackInfo>)

    fun setBlocked(blocked: Boolean)

    /**
     * The return type is nullable, so callers must cope with no time bundle being available.
     */
    fun currentTimeBundle(): TimeBundle?

    fun setPosition(offset: Int, position: Int)

    fun setSpeed(value: Float)

    fun setVideoRanges(ranges: List<VideoRecordRange>)

    fun pause()

    fun release()

    interface PlaybackListener {
        fun onStateChanged(newState: PlayerState)

        fun onError(error: PlayerError)
    }
}
