/*
 * Checks the effect actions that the background handler returns and how effect config durations
 * are read. The handler gets a file cache whose size resolver returns square sizes and whose
 * hardware tier is fixed at the medium class.
 */
package com.fenriro.sdk.core.media

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareResolutionProvider
import com.fenriro.sdk.core.OutputResolution
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.SizeResolver
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.EffectPlayerAction
import com.fenriro.sdk.core.effect.ArEffectInfo
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundEffectHandlerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun missingMediaLoadsTheDefaultTextureAndVideosPlayAndPause() {
        val context = RuntimeEnvironment.getApplication()
        val sizes = object : SizeResolver {
            // Every preset maps to a square of its own size and resolves to itself.
            override fun getSizeForAspect(preset: OutputResolution.ResolutionPreset, ratio: AspectRatio) = Size(preset.size, preset.size)
            override fun getResolutionFor(preset: OutputResolution.ResolutionPreset) = preset
        }
        // A lambda fixes the performance class at the medium one.
        val tiers = HardwareResolutionProvider { PerformanceClass.PERF_C3_MEDIUM }
        val cache = FileCacheManager(context, sizes, tiers, DefaultAspectRatioProvider())
        val handler = BackgroundEffectHandler(context, ArEffectInfo(), "/effects", cache)
        val video = BackgroundParams.BackgroundFile(VideoMediaSource(Uri.EMPTY, "v.mp4", "A", 1000))

        // Empty media makes the handler load the default texture from the Background folder under
        // the effects path given above.
        assertEquals(
            listOf(EffectPlayerAction("setBgTexture", "/effects/Background/default_tex.png")),
            handler.doOnLoad(BackgroundParams.BackgroundFile(EmptyMediaSource()))
        )
        assertEquals(listOf(EffectPlayerAction("playVideo", "{}")), handler.doOnPlay(video))
        assertEquals(listOf(EffectPlayerAction("pauseVideo", "{}")), handler.doOnPause(video))
        // Empty background params give no actions at all.
        assertEquals(emptyList<EffectPlayerAction>(), handler.doOnPlay(BackgroundParams.Empty))
    }

    @Test
    fun recordDurationIsReadFromTheEffectConfigInMilliseconds() {
        val effect = folder.newFolder("Beauty")
        File(effect, "config.json").writeText("""{"recordDuration": 15}""")

        // A config value of 15 is read as seconds and returned as 15000 ms, and a folder without a
        // config gives 0.
        assertEquals(15_000L, EffectConfigParser().getRecordDuration(Uri.fromFile(effect)))
        assertEquals(0L, EffectConfigParser().getRecordDuration(Uri.fromFile(File(folder.root, "missing"))))
    }
}
