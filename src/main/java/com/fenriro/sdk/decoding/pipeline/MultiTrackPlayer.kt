package com.fenriro.sdk.decoding.pipeline

import android.content.Context
import android.util.Size
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.decode.AudioStartPosExtractor
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.effects.PlaybackEngine
import com.fenriro.sdk.effects.RenderCommandReceiver
import com.fenriro.sdk.decoding.pipeline.AudioEngine.AudioSource
import com.fenriro.sdk.ve.media.MediaSourceFactory
import kotlin.math.ceil

/**
 * Combines video frame scheduling and an AudioEngine, both driven by one PlaybackSync.
 */
class MultiTrackPlayer(private val context: Context, private val videoDecoderFactory: MediaSourceFactory) : PlaybackEngine {
    private val syncListener = object : SyncTarget.Listener {
        // Restarts audio from zero whenever the sync target reports ready.
        override fun onReady() {
            audioEngine.seekTo(0)
        }

        override fun onStateChanged(state: PlayerState) {
            playbackListener?.onStateChanged(state)
        }
    }
    private val playbackSync = PlaybackSync(syncListener)
    /**
     * Declared after playbackSync because the engine is built with it.
     */
    private val audioEngine: AudioEngine = AudioEngine(context, playbackSync)

    private var videoRanges = emptyList<VideoRecordRange>()
    private var audioSources = emptyList<AudioSource>()
    private var effectSources = emptyList<AudioSource>()

    private var scheduler: FrameScheduler? = null

    private var playing: Boolean = false

    private var playbackListener: PlaybackEngine.PlaybackListener? = null

    private var speed = 1.0f
    /**
     * Used until setSize is called; a scheduler created later takes the current value.
     */
    private var size = Size(720, 1280)

    private val errorListener = object : FrameScheduler.ErrorListener {
        override fun onError(error: PlayerError) {
            playbackListener?.onError(error)
        }
    }

    private fun buildAudioSources(context: Context, videoRanges: List<VideoRecordRange>): List<AudioSource> {
        val duration = MediaDuration(false)

        // Timeline position of the current range: the sum of playDuration of all earlier ranges.
        var start = 0L
        return buildList {
            videoRanges.forEachIndexed { _, range ->
                // Ranges whose audio cannot be read are skipped but still advance the start offset
                runCatching {
                    val startTime = AudioStartPosExtractor.getStartPositionUs(context, range.sourceUri)
                    // Audio start in ms, never before range.playFromMs; e.g. startTime 1500 µs
                    // rounds up to 2 ms, so with playFromMs 0 the source starts 2 ms in and sits
                    // 2 ms later on the timeline.
                    val from = maxOf(range.playFromMs, ceil(startTime / 1000.0).toLong())
                    val diff = from - range.playFromMs
                    // Also capped by the file's own duration.
                    val durationMs = minOf(range.playToMs - from, duration.getDurationMillis(context, range.sourceUri))
                    AudioSource(
                        range.mediaId,
                        range.sourceUri,
                        from,
                        durationMs,
                        start + diff,
                        1f,
                        true,
                    )
                }.also {
                    start += range.playDuration
                    it.getOrNull()?.let(::add)
                }
            }
        }
    }

    private fun applyAudioSources() {
        // The engine always receives both lists together, so changing either one must be followed
        // by this call.
        audioEngine.setSources(audioSources + effectSources)
        // New sources start the audio at 0; it goes on from where the video is, or the video would
        // wait in playbackSync until the audio got there again.
        audioEngine.seekTo(videoRanges.take(playbackSync.offsetMs).sumOf { it.playDuration } + playbackSync.delayMs)
    }

    override fun resetPlayback() {
        scheduler?.seekTo(0, TimeUnits.millisToMicros(videoRanges.firstOrNull()?.playFromMs ?: 0L))
        audioEngine.seekTo(0)
    }

    override fun setSpeed(speed: Float) {
        // Kept only: the audio path has no playback rate (FrameDispatchThread.setPlaybackRate does
        // nothing), so the video keeps its pace too, as PlaybackSync holds each side to the other.
        // The speed is no volume, and new sources would restart the audio from 0.
        this.speed = speed
    }

    override fun setDrawSize(size: Size) {
        this.size = size
        scheduler?.drawSize = size
    }

    override fun setRenderCommandReceiver(listener: RenderCommandReceiver) {
        // Only one scheduler exists; the old one is stopped before its replacement is created.
        scheduler?.stop()
        scheduler = FrameScheduler(context, listener, size, videoDecoderFactory, playbackSync)
        scheduler?.loop = true
        scheduler?.errorListener = errorListener
        scheduler?.videoRanges = videoRanges
        // Carries the current play state over to the new scheduler.
        scheduler?.playing = playing
    }

    override fun setPlaybackListener(listener: PlaybackEngine.PlaybackListener) {
        playbackListener = listener
    }

    override fun seekTo(timeBundle: TimeBundle, positionMs: Int) {
        // Video seeks within the window, offset by that range's playFromMs (the scheduler takes µs),
        // while audio seeks to the absolute position; a window outside videoRanges throws.
        scheduler?.seekTo(timeBundle.window, TimeUnits.millisToMicros(timeBundle.time + videoRanges[timeBundle.window].playFromMs))
        audioEngine.seekTo(positionMs.toLong())
    }

    override fun setMusicEffects(effects: List<TrackInfo>) {
        effectSources = effects.map(AudioSource::fromSource)
        applyAudioSources()
    }

    override fun setBlocked(blocked: Boolean) {
        val looping = blocked
        playing = true
        scheduler?.loop = looping
        scheduler?.playing = playing
        audioEngine.setPlaying(playing)
    }

    override fun currentTimeBundle(): TimeBundle {
        return TimeBundle(
            playbackSync.offsetMs,
            playbackSync.delayMs,
        )
    }

    override fun setVolume(volume: Float) {
        audioEngine.setVolume(volume)
    }

    override fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        this.videoRanges = videoRanges
        playbackSync.videoRanges = videoRanges

        audioSources = buildAudioSources(context, videoRanges)
        applyAudioSources()

        scheduler?.videoRanges = videoRanges
        scheduler?.playing = playing
        audioEngine.setPlaying(playing)
    }

    /**
     * The position comes back from currentTimeBundle, that is from this player's own clock, and the
     * audio already follows that clock through playbackSync, so there is nothing to move here.
     */
    override fun setPosition(offset: Int, position: Int) = Unit

    override fun pause() {
        playing = false
        scheduler?.playing = playing
        audioEngine.setPlaying(playing)
    }

    override fun release() {
        scheduler?.stop()
        scheduler = null
        audioEngine.stop()
    }
}
