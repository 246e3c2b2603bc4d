package com.fenriro.sdk.media

import android.content.Context
import android.media.MediaCodecInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.decoding.pipeline.MultiTrackPlayer
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.PlaybackEngine
import com.fenriro.sdk.effects.RenderCommandReceiver
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import com.fenriro.sdk.ve.media.CallbackRenderTarget
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaSourceFactory
import com.fenriro.sdk.ve.media.PlaybackController
import com.fenriro.sdk.ve.media.RenderTarget
import com.fenriro.sdk.ve.media.VideoSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The own engine (ContextSyncFactory's MultiTrackPlayer) playing a generated clip: its sound goes
 * through the real audio path (ffmpeg decodes it), its pictures come from [ClipFrames], as
 * Robolectric has no video codec.
 */
@RunWith(RobolectricTestRunner::class)
class MultiTrackPlaybackTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Stands in for the video codec: the clip's frames (10 fps, 1 s) as YUV buffers from the seek
     * position on, at most two out at a time as a codec holds them. A surface output needs a codec,
     * so playing into one fails, as MoviePlayer does without one.
     */
    private class ClipFrames(private val output: RenderTarget, private val format: VideoSource.FormatProvider) : VideoSource {
        private val outstanding = Semaphore(2)
        @Volatile private var positionUs = 0L
        @Volatile private var paused = false

        override fun getDurationUs() = 1_000_000L
        override val frameCount = 10
        override fun seekTo(timeUs: Long, mode: PlaybackController.SeekMode) {
            positionUs = timeUs / 100_000 * 100_000
        }
        override fun seekToFrame(frame: Int) = outstanding.release()
        override fun clear() = Unit
        override fun pause() {
            paused = true
        }

        override fun play(): PlaybackController.PlayState {
            val target = output as? CallbackRenderTarget ?: throw IllegalStateException("no codec for a surface")
            val params = DecodeParams(160, 120, 0, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                VideoDrawParams(ScaleType.Fill), Size(160, 120))
            format.applyDecodeParams(params)
            while (!paused && positionUs < getDurationUs()) {
                if (!outstanding.tryAcquire(20, TimeUnit.MILLISECONDS)) continue
                val pts = positionUs
                positionUs = pts + 100_000
                target.callback.onFrame(params, 0, ByteBuffer.allocateDirect(160 * 120 * 3 / 2), pts, 0)
            }
            return PlaybackController.PlayState.FINISHED
        }
    }

    private val frames = MediaSourceFactory { _: Context, _: Uri, output: RenderTarget, format: VideoSource.FormatProvider ->
        ClipFrames(output, format)
    }

    @Test
    fun playsTheClipInStepWithTheClockAndSeeks() {
        val context = RuntimeEnvironment.getApplication()
        val clip = MediaFiles.video(tmp.root, "clip.mp4", 1)
        val states = mutableListOf<PlayerState>()
        // (uptime ms, position ms) of every frame handed to the renderer
        val drawn = mutableListOf<Pair<Long, Int>>()
        val player = MultiTrackPlayer(context, frames)
        player.setPlaybackListener(object : PlaybackEngine.PlaybackListener {
            override fun onStateChanged(newState: PlayerState) { synchronized(states) { states += newState } }
            override fun onError(error: PlayerError) { throw AssertionError(error.toString()) }
        })
        player.setRenderCommandReceiver(object : RenderCommandReceiver {
            override fun onRenderCommand(command: RenderCommandReceiver.RenderCommand?) {
                if (command != null) drawn += SystemClock.uptimeMillis() to player.currentTimeBundle().time
            }
        })
        player.setVideoRanges(listOf(VideoRecordRange(durationMs = 1000, speed = 1f, sourceUri = Uri.fromFile(clip),
            type = PickerSource.GALLERY, drawParams = VideoDrawParams(ScaleType.Fill))))
        player.setBlocked(false)

        idleUntil { drawn.size >= 4 }
        val first = drawn.take(4)
        assertEquals(listOf(0, 100, 200, 300), first.map { it.second })
        // Never drawn before its time: the fourth frame comes 300 ms after the first or later.
        assertTrue(first.toString(), first[3].first - first[0].first >= 300)
        assertTrue(synchronized(states) { PlayerState.PLAYING in states })

        player.seekTo(TimeBundle(0, 600), 600)
        val before = drawn.size
        idleUntil { drawn.drop(before).any { it.second >= 600 } }
        assertEquals(600, drawn.drop(before).first { it.second >= 600 }.second)
        // Frames of the skipped part are not drawn after the seek.
        assertTrue(drawn.drop(before).none { it.second in 400..500 })
        player.release()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Robolectric's clock moves only as the main looper idles for time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
