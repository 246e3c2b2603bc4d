/*
 * Declares what a player implementation exposes: setters for surface, audio, scaling, effects,
 * overlays and looping, the lifecycle calls prepare, setPlayWhenReady, pause and release, and
 * callback interfaces through which it reports progress, captured frames, viewport, errors, state
 * and log lines.
 */
package com.fenriro.sdk.player

import android.graphics.Bitmap
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.track.TrackInfo

/** Common interface for player implementations. */
interface VideoPlayer {
    /**
     * Every callback except onError has an empty default body, so a listener needs to implement
     * only onError.
     */
    interface PlayerListener {
        fun onProgress(progress: Int) {}

        fun onFrameCaptured(bmp: Bitmap) {}

        fun onViewportChanged(viewport: Viewport) {}

        fun onError(error: PlayerError)

        fun onStateChanged(state: PlayerState) {}
    }

    /**
     * Both methods are abstract, so a logger must handle info and error lines.
     */
    interface PlayerLogger {
        fun logInfo(message: String)
        fun logError(message: String)
    }

    fun setVolume(volume: Float)

    fun setRenderMode(mode: Int)

    fun setSurfaceSize(size: Size)

    fun setSurfaceHolder(holder: SurfaceHolder)

    fun setScaleMode(mode: ScaleMode)

    fun setListener(listener: PlayerListener)

    fun setLogger(logger: PlayerLogger)

    fun setFilters(tracks: List<TrackInfo>)

    fun setMuted(isMuted: Boolean)

    fun isPlaying(): Boolean

    fun clearSurface(holder: SurfaceHolder)

    fun setTracks(tracks: List<TimedEffect<*>>)

    fun setLooping(isLoop: Boolean)

    fun isSizeSupported(size: Size): Boolean

    fun prepare()

    fun setOverlays(overlays: List<VideoRecordRange>)

    fun setPlayWhenReady(shouldPlay: Boolean)

    fun pause()

    fun release()
}
