/*
 * Moves player commands onto the render thread's message queue. Each public method wraps its
 * argument in a Message under a private code and posts it. handleMessage, running on the handler's
 * looper, unpacks the message and calls the matching VideoPlayerThread method. Messages run in
 * posting order, except that seekTo and release remove queued ones first. While owner is null,
 * incoming messages are ignored.
 */
package com.fenriro.sdk.effects

import android.os.Message
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.thread.WeakThreadHandler
import com.fenriro.sdk.player.ScaleMode
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.track.TrackInfo

internal class PlayerHandler(renderThread: VideoPlayerThread) : WeakThreadHandler<VideoPlayerThread>(renderThread) {

    fun setSize(size: Size) {
        sendMessage(obtainMessage(MSG_SURFACE_SIZE_CHANGED, size))
    }

    fun setSpeed(speed: Float) {
        sendMessage(obtainMessage(MSG_SET_VOLUME, speed))
    }

    /**
     * Width and height travel in arg1 and arg2, so no object is attached.
     */
    fun setSurfaceSize(width: Int, height: Int) {
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height))
    }

    fun setSurface(surface: Surface) {
        sendMessage(obtainMessage(MSG_SURFACE_CREATED, surface))
    }

    fun setScaleMode(scaleType: ScaleMode) {
        sendMessage(obtainMessage(MSG_SET_SCALE_TYPE, scaleType))
    }

    fun setCallback(callback: VideoPlayer.PlayerListener?) {
        sendMessage(obtainMessage(MSG_SET_CALLBACK, callback))
    }

    fun setMaskEffectsListener(listener: VideoPlayer.PlayerLogger) {
        sendMessage(obtainMessage(MSG_SET_MASK_EFFECTS_LISTENER, listener))
    }

    fun setEffects(effects: List<TimedEffect<*>>) {
        sendMessage(obtainMessage(MSG_SET_EFFECTS, effects))
    }

    /**
     * Posts the surface-texture-released code, which makes the thread call releaseSurface.
     */
    fun resume() {
        sendMessage(obtainMessage(MSG_SURFACE_TEXTURE_RELEASED))
    }

    fun setVideoRanges(ranges: List<VideoRecordRange>) {
        sendMessage(obtainMessage(MSG_SET_VIDEO_RANGE, ranges))
    }

    fun seekTo(value: Int) {
        // Dropping the pending seek first collapses rapid seeks into the last one. The Int is
        // boxed into obj and unboxed in handleMessage.
        removeMessages(MSG_SEEK_TO)
        sendMessage(obtainMessage(MSG_SEEK_TO, value))
    }

    fun setMaskEffects(musicEffects: List<TrackInfo>) {
        sendMessage(obtainMessage(MSG_SET_MUSIC_EFFECTS, musicEffects))
    }

    fun setAudioMuted(qualifyPlayWhenReady: Boolean) {
        sendMessage(obtainMessage(MSG_SET_FORWARD, qualifyPlayWhenReady))
    }

    fun release() {
        // A null token removes every pending message and callback, so earlier commands never run
        // after release. release then runs before the looper quits, because both are posted in
        // that order.
        removeCallbacksAndMessages(null)
        sendMessage(obtainMessage(MSG_RELEASE))
        sendMessage(obtainMessage(MSG_END_EXECUTOR_THREAD))
    }

    fun setMuted(shouldQuitExecutionInRealTime: Boolean) {
        sendMessage(obtainMessage(MSG_SET_AUDIO_ENABLED, shouldQuitExecutionInRealTime))
    }

    fun setLooping(doSnapshot: Boolean) {
        WeakThreadHandler.boolToInt(doSnapshot)
        // The flag goes in arg1 via boolToInt and is turned back into a Boolean by isPositive in
        // handleMessage.
        sendMessage(obtainMessage(MSG_SET_PLAYBACK_BLOCKED, WeakThreadHandler.boolToInt(doSnapshot), 0))
    }

    fun pause() {
        sendMessage(obtainMessage(MSG_PAUSE))
    }

    override fun handleMessage(msg: Message) {
        val player = owner ?: return
        // An unrecognised code throws RuntimeException on the render thread.
        when (msg.what) {
            MSG_SURFACE_CREATED -> player.onSurfaceCreated(msg.obj as Surface)
            MSG_SURFACE_SIZE_CHANGED -> player.setDrawSize(msg.obj as Size)
            MSG_SURFACE_CHANGED -> player.onSurfaceChanged(msg.arg1, msg.arg2)
            MSG_SURFACE_TEXTURE_RELEASED -> player.releaseSurface()
            MSG_SET_CALLBACK -> player.setCallback(msg.obj as VideoPlayer.PlayerListener)
            MSG_RELEASE -> player.release()
            MSG_END_EXECUTOR_THREAD -> player.quitLooper()
            MSG_STOP -> player.captureFrame()
            MSG_PAUSE -> player.pause()
            MSG_SEEK_TO -> player.seekTo(msg.obj as Int)
            MSG_SET_VOLUME -> player.setVolume(msg.obj as Float)
            MSG_SET_PLAYBACK_BLOCKED -> player.setPlaybackBlocked(WeakThreadHandler.isPositive(msg.arg1))
            MSG_SET_FORWARD -> player.setForward(msg.obj as Boolean)
            MSG_SET_AUDIO_ENABLED -> player.setAudioEnabled(msg.obj as Boolean)
            MSG_SET_MASK_EFFECTS_LISTENER -> player.setLogger(msg.obj as VideoPlayer.PlayerLogger)
            // These list casts are unchecked. They hold because each code is posted only by its
            // matching sender above.
            MSG_SET_VIDEO_RANGE -> player.setRanges(msg.obj as List<VideoRecordRange>)
            MSG_SET_MUSIC_EFFECTS -> player.setMusicEffects(msg.obj as List<TrackInfo>)
            MSG_SET_EFFECTS -> player.setEffects(msg.obj as List<TimedEffect<*>>)
            MSG_CLEAR_EFFECTS -> player.clearEffects()
            MSG_SET_SCALE_TYPE -> player.setScaleType(msg.obj as ScaleMode)
            else -> throw RuntimeException("Unknown message " + msg.what)
        }
    }

    /**
     * Handled on the thread as captureFrame.
     */
    fun stop() {
        sendMessage(obtainMessage(MSG_STOP))
    }

    /**
     * Posts a code the thread handles by clearing its effects. FenriroVideoPlayer.setTracks uses
     * it for empty effect lists.
     */
    fun clearEffects() {
        sendMessage(obtainMessage(MSG_CLEAR_EFFECTS))
    }

    /**
     * Codes must stay distinct because handleMessage and removeMessages match on them. Their
     * numeric order means nothing.
     */
    companion object {
        private const val MSG_STOP = 60
        private const val MSG_SET_EFFECTS = 30
        private const val MSG_CLEAR_EFFECTS = 31
        private const val MSG_SET_AUDIO_ENABLED = 32
        private const val MSG_SET_FORWARD = 33
        private const val MSG_SET_MASK_EFFECTS_LISTENER = 34
        private const val MSG_PAUSE = 13
        private const val MSG_SEEK_TO = 14
        private const val MSG_SET_VOLUME = 15
        private const val MSG_SURFACE_CREATED = 2
        private const val MSG_RELEASE = 1
        /**
         * Posted only by release, right after MSG_RELEASE, to quit the thread's looper.
         */
        private const val MSG_END_EXECUTOR_THREAD = 0
        private const val MSG_SURFACE_CHANGED = 3
        private const val MSG_SURFACE_TEXTURE_RELEASED = 4
        private const val MSG_SURFACE_SIZE_CHANGED = 6
        private const val MSG_SET_SCALE_TYPE = 18
        private const val MSG_SET_VIDEO_RANGE = 11
        private const val MSG_SET_CALLBACK = 10
        private const val MSG_SET_MUSIC_EFFECTS = 50
        private const val MSG_SET_PLAYBACK_BLOCKED = 12
    }
}
