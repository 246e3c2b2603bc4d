/*
 * Implements VideoPlayer on top of a background VideoPlayerThread. isSizeSupported builds and
 * starts the thread for a given size and keeps the PlayerHandler it returns. Most other calls are
 * forwarded as messages through that handler and are dropped while no handler is held. release
 * clears both references, so isSizeSupported must run again before later calls take effect.
 */
package com.fenriro.sdk.effects

import android.content.Context
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effect.index.ItemIndex

internal class FenriroVideoPlayer(
    private val maskRendererFactory: MaskRendererFactory,
    private val durationHelper: ItemIndex,
    private val playerWrapperFactory: Engine,
    private val context: Context,
) : VideoPlayer {

    private var renderThread: VideoPlayerThread? = null

    private var handler: PlayerHandler? = null

    /**
     * Set by setPlayWhenReady and cleared by pause. release leaves it untouched, but isPlaying
     * still reports false afterwards because the handler is null.
     */
    private var playing = false

    override fun isSizeSupported(size: Size): Boolean {
        return try {
            // Starts the render thread and blocks until it hands back its handler. Any Throwable
            // is logged and reported as false instead of propagating. A thread started before is
            // released first, so each player holds one.
            release()
            renderThread =
                VideoPlayerThread(
                    maskRendererFactory,
                    durationHelper,
                    context,
                    playerWrapperFactory.getType(),
                    size
                )
            // If startAndWait throws, renderThread stays assigned while handler stays null, so
            // later forwarded calls are dropped and isPlaying is false.
            handler =
                renderThread?.startAndWait()

            true
        } catch (e: Throwable) {
            Log.w(
                TAG,
                "Error during VideoPlayer initialization",
                e
            )
            false
        }
    }

    /**
     * Posts the handler's stop message, which the render thread handles by calling captureFrame.
     */
    override fun prepare() {
        handler?.stop()
    }

    override fun setSurfaceHolder(surfaceHolder: SurfaceHolder) {
        renderThread?.addSurfaceCallback(surfaceHolder)
    }

    override fun clearSurface(surfaceHolder: SurfaceHolder) {
        renderThread?.removeSurfaceCallback(surfaceHolder)
    }

    override fun setScaleMode(scaleType: ScaleMode) {
        handler?.setScaleMode(scaleType)
    }

    override fun setSurfaceSize(size: Size) {
        handler?.setSize(size)
    }

    /**
     * The mode value is posted as a seek target. handler.seekTo removes any seek still queued, so
     * only the latest value reaches the thread.
     */
    override fun setRenderMode(mode: Int) {
        handler?.seekTo(mode)
    }

    override fun setFilters(effects: List<TrackInfo>) {
        handler?.setMaskEffects(effects)
    }

    override fun setOverlays(videoRanges: List<VideoRecordRange>) {
        handler?.setVideoRanges(videoRanges)
    }

    override fun setListener(callback: VideoPlayer.PlayerListener) {
        handler?.setCallback(callback)
    }

    override fun setTracks(effects: List<TimedEffect<*>>) {
        // An empty list posts a clear-effects message instead of setting an empty list.
        if (effects.isEmpty()) {
            handler?.clearEffects()
        } else {
            handler?.setEffects(effects)
        }
    }

    override fun setMuted(muted: Boolean) {
        handler?.setAudioMuted(muted)
    }

    override fun setVolume(volume: Float) {
        handler?.setSpeed(volume)
    }

    /**
     * The flag reaches the thread as setPlaybackBlocked, encoded as 1 for true and 0 for false.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        playing = playWhenReady
        handler?.setLooping(playWhenReady)
    }

    override fun setLogger(listener: VideoPlayer.PlayerLogger) {
        handler?.setMaskEffectsListener(listener)
    }

    /**
     * Forwarded through handler.setMuted, which the thread receives as setAudioEnabled.
     */
    override fun setLooping(looping: Boolean) {
        handler?.setMuted(looping)
    }

    override fun pause() {
        playing = false
        handler?.pause()
    }

    /** True from play to pause while the render thread is alive and a handler is held. */
    override fun isPlaying() = playing && renderThread?.isAlive == true && handler != null

    override fun release() {
        // handler.release discards queued messages, then posts release and looper quit, so
        // teardown finishes on the render thread after this returns.
        handler?.release()
        handler = null
        renderThread = null
    }

    private companion object {
        private const val TAG = "FenriroVideoPlayer"
    }


}
