/*
 * Plays one audio clip through ExoPlayer behind the EqualizerPlayer interface and keeps playback
 * inside a clip window measured in milliseconds. setDataSource builds the media source and
 * resolves durationMs, which also resets the window to the whole track. setSpeedRange then narrows
 * the window, and prepare creates the player from the stored source, so the calls must come in
 * that order. Volume, seek, start and pause act only once the player exists. A polling job on Main
 * reports positions and, when looping is on, seeks back to clipStart once playback leaves the
 * window; release cancels the job and frees the player.
 */
package app.editor.timeline.music

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Range
import app.editor.track.EqualizerPlayer
import com.fenriro.sdk.core.extensions.TimeScale
import com.fenriro.sdk.core.media2.MediaDuration
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * This player wraps Exo player instance in order to provide unified wrapper for different operations
 * related to real time playback of the audio.
 * This implementation of the player supports available speed range, which audio bystream should be cutted to.
 */
class EditMusicPlayer(
    private val context: Context,
    private val audioDurationExtractor: MediaDuration
) : EqualizerPlayer {

    /**
     * Null before prepare and after release; every call on it is null-safe, so those calls do
     * nothing then.
     */
    private var player: ExoPlayer? = null
    private var tickJob: Job? = null
    /**
     * Clip window in milliseconds: a position at or beyond clipEnd, or before clipStart, counts as
     * outside.
     */
    private var clipStart = 0L
    private var clipEnd = 0L
    private var durationMs = 0L
    /**
     * Set by setLooping; when true, the tick loop pulls playback back to clipStart.
     */
    private var muted = false
    private var mediaSource: MediaSource? = null

    override fun setVolume(volume: Float) {
        player?.setVolume(volume)
    }

    fun setUri(uri: Uri) {

    }

    override fun seekTo(position: Int) {
        // Position is a percent of durationMs, computed in Long with integer division: durationMs
        // 200000 and position 25 give 50000 ms. With durationMs 0, every seek lands at 0.
        player?.seekTo(durationMs * position / 100)
    }

    override fun requestCurrentPositionUpdates(intervalMs: Long, tick: (Long) -> Unit) {
        // Polls on Main every intervalMs. Each read runs in a child job on Main, the player's thread,
        // and is reported through tick.
        tickJob = CoroutineScope(Dispatchers.Main).launch {
            // Runs until the job is cancelled through reset or release.
            while (
                tickJob?.isCancelled == false && isActive
            ) {
                player?.let { player ->
                    launch {
                        val position = player.currentPosition

                        if (
                            position >= clipEnd || position < clipStart
                        ) {
                            // Reset position in case the song went out of cut bounds.
                            if (muted) {
                                this@EditMusicPlayer.player?.seekTo(clipStart)
                            }
                        }

                        // Reported even when outside the window, so the listener gets the position
                        // read before the seek back.
                        tick(position)
                    }
                }
                delay(intervalMs)
            }
        }
    }

    override fun setDataSource(context: Context, uri: Uri, duration: Long) {
        setUri(uri)

        val dataSourceFactory = DefaultDataSource.Factory(context)
        val extractorsFactory = DefaultExtractorsFactory()
        // Lets ExoPlayer seek in files without seek data by assuming a constant bitrate.
        extractorsFactory.setConstantBitrateSeekingEnabled(true)
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(MediaItem.fromUri(uri))

        // A positive caller value wins. Otherwise the duration is read from the file, and a
        // failing read leaves 0, which makes clipEnd 0, so every position counts as outside the
        // window.
        durationMs = if (duration > 0) {
            duration
        } else {
            val extractedDuration = try {
                audioDurationExtractor.getDurationMillis(context, uri)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                0L
            } catch (e: IOException) {
                Log.w(TAG, "DurationExtractor exception: ${e.message}")
                0L
            }
            extractedDuration
        }

        clipStart = 0L
        clipEnd = durationMs
    }

    override fun setSpeedRange(range: Range<Float>) {
        // Both bounds come from TimeScale.percentOf against durationMs and are rounded. This must
        // run after setDataSource, which resets them to the whole track.
        clipStart = TimeScale.INSTANCE.percentOf(range.lower, durationMs).roundToLong()
        clipEnd = TimeScale.INSTANCE.percentOf(range.upper, durationMs).roundToLong()
    }

    override fun setLooping(looping: Boolean) {
        muted = looping
    }

    override fun prepare() {
        // Builds a new player on each call; without a source from setDataSource the player is
        // created but never prepared.
        player = ExoPlayer.Builder(context).build().also { player ->
            mediaSource?.let { source ->
                player.setMediaSource(source)
                player.prepare()
            }
        }
    }

    override fun reset() {
        tickJob?.cancel()
    }

    override fun isPlaying() = player?.isPlaying == true

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun release() {
        tickJob?.cancel()
        player?.run {
            stop()
            clearMediaItems()
            release()
        }
        player = null
    }

    override fun start() {
        player?.playWhenReady = true
    }

    companion object {
        private const val TAG = "EditMusicExoPlayer"
    }
}
