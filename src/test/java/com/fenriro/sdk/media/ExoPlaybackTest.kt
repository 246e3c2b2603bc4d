package com.fenriro.sdk.media

import android.net.Uri
import android.os.Looper
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.PlaybackEngine
import com.fenriro.sdk.effects.RenderCommandReceiver
import com.fenriro.sdk.effects.music.PlayerFactory
import com.fenriro.sdk.player.PlayerError
import com.fenriro.sdk.player.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The ExoPlayer engine that the player module's factory builds, driven as the render thread drives it. */
@RunWith(RobolectricTestRunner::class)
class ExoPlaybackTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun engineReportsBufferingAndPositionUntilReleased() {
        val context = RuntimeEnvironment.getApplication()
        val clip = MediaFiles.sine(tmp.root, "clip.m4a", 2.0)
        val states = mutableListOf<PlayerState>()
        val engine = PlayerFactory(context).getType()
        engine.setPlaybackListener(object : PlaybackEngine.PlaybackListener {
            override fun onStateChanged(newState: PlayerState) { states += newState }
            override fun onError(error: PlayerError) { throw AssertionError(error.toString()) }
        })
        engine.setRenderCommandReceiver(object : RenderCommandReceiver {
            override fun onRenderCommand(command: RenderCommandReceiver.RenderCommand?) {}
        })
        engine.setVideoRanges(listOf(VideoRecordRange(durationMs = 2000, speed = 1f,
            sourceUri = Uri.fromFile(clip), playFromMs = 500, type = PickerSource.GALLERY,
            drawParams = VideoDrawParams(ScaleType.Fill))))
        engine.setBlocked(true)

        // ExoPlayer's H.264/AAC parsers need its container module (not on the classpath), so the
        // clip never gets past buffering here; the engine reports that as LOADING.
        val deadline = System.currentTimeMillis() + 3_000
        while (PlayerState.LOADING !in states && System.currentTimeMillis() < deadline) {
            // Robolectric's clock moves only as the main looper idles for time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(listOf(PlayerState.LOADING), states)
        assertEquals(com.fenriro.sdk.editor.info.TimeBundle(0, 0), engine.currentTimeBundle())
        engine.release()
        assertEquals(null, engine.currentTimeBundle())
    }
}
