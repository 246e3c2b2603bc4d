/*
 * Adapts an ExoPlayer to the MediaPlayer interface for audio. Every command that touches the
 * player is launched on a main-thread coroutine scope, so commands run on the main thread in the
 * order issued, while isPrepared and isPlaying read the player directly on the caller's thread.
 * setSource creates or reuses the player, the other commands do nothing until it exists, and
 * release tears everything down. Position reaches the listener through a job that polls the player
 * about 30 times a second.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.data.MediaPlayer
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

class ExoAudioPlayer(private val context: Context) : MediaPlayer {

    /**
     * Built on first use without locking, which holds because it is read only inside
     * doInPlayerScope on the main thread; constant-bitrate seeking lets files without a seek index
     * still be seeked by estimating byte offsets.
     */
    private val extractorFactory by
        lazy(LazyThreadSafetyMode.NONE) {
            ProgressiveMediaSource.Factory(
                DefaultDataSource.Factory(context),
                DefaultExtractorsFactory().apply { setConstantBitrateSeekingEnabled(true) }
            )
        }
    private var player: ExoPlayer? = null

    /**
     * The scope is recreated when release has cleared it, so commands issued after release still
     * run and a later setSource can build a new player.
     */
    private fun doInPlayerScope(action: () -> Unit) {
        if (playerScope == null) {
            playerScope = MainScope()
        }
        playerScope?.apply {
            launch {
                action()
            }
        }
    }

    private fun startUpdateJob() {
        // Cancelling the previous loop keeps at most one poller running when the listener is set
        // again.
        updateJob?.cancel()
        updateJob =
            CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
                while (isActive) {
                    positionListener?.let { listener ->
                        launch(Dispatchers.Main) {
                            listener.invoke(player?.currentPosition ?: 0L)
                        }
                    }
                    delay(UPDATE_DELAY)
                }
            }
        updateJob?.start()
    }

    fun clearPositionListener() {
        positionListener = null
    }

    override fun seekTo(position: Long) {
        doInPlayerScope { player?.seekTo(position) }
    }

    override fun setSource(uri: Uri) {
        Log.d(TAG, "prepareTrack - ${uri.path}")
        doInPlayerScope {
            val mediaSource = extractorFactory.createMediaSource(MediaItem.fromUri(uri))
            // An existing player is reused for a new source and prepared again (reset leaves it
            // stopped). A new one is created only on the first call or after release.
            player?.apply {
                setMediaSource(mediaSource, true)
                prepare()
            }
                ?: run {
                    player =
                        ExoPlayer.Builder(context).build().apply {
                            prepare()
                            setMediaSource(mediaSource, true)
                        }
                }
        }
    }

    override fun setProgressListener(listener: (Long) -> Unit) {
        positionListener = listener
        startUpdateJob()
    }

    override fun setLooping(looping: Boolean) {
        doInPlayerScope { player?.repeatMode = if (looping) 2 else 0 }
    }

    /**
     * Applies looping, seeks to the given position and starts the playback
     */
    override fun setLoopingFrom(looping: Boolean, position: Long) {
        Log.d(TAG, "play")
        doInPlayerScope {
            player?.apply {
                repeatMode = if (looping) 2 else 0
                seekTo(position)
                play()
            }
        }
    }

    override fun setSpeed(speed: Float) {
        doInPlayerScope { player?.setPlaybackSpeed(speed) }
    }

    override fun isPrepared(): Boolean {
        val player = player ?: return false
        // 1 is the idle playback state
        return player.playbackState != 1
    }

    override fun setVolume(volume: Float) {
        doInPlayerScope { player?.volume = volume }
    }

    override fun isPlaying() = player?.isPlaying == true

    override fun pause() {
        Log.d(TAG, "pause")
        doInPlayerScope { player?.pause() }
    }

    override fun release() {
        Log.d(TAG, "release")
        val scope = playerScope ?: MainScope()
        playerScope = null
        // Teardown runs after commands already launched in the captured scope, and cancelling that
        // scope last stops anything launched into it later; playerScope is nulled first so new
        // commands go to a fresh scope.
        scope.launch {
            clearPositionListener()
            updateJob?.cancel()
            updateJob = null
            player?.release()
            player = null
            scope.cancel()
        }
    }

    override fun reset() {
        Log.d(TAG, "stop")
        doInPlayerScope {
            player?.apply {
                pause()
                // After stop the player is idle, so isPrepared returns false until setSource
                // prepares it again.
                stop()
            }
        }
    }

    companion object {
        const val TAG = "ExoAudioPlayer"
        /**
         * 1000 / 30 is integer division, so the loop waits 33 ms between position updates.
         */
        private const val UPDATE_DELAY = 1000L / 30
    }

    private var positionListener: ((Long) -> Unit)? = null
    private var updateJob: Job? = null
    private var playerScope: CoroutineScope? = MainScope()
}
