/*
 * Checks export rules that depend on the licence and on the export task's lifecycle. Each test
 * places a licence JSON through license(), and tearDown clears it. The resolution test asks
 * VideoSizeResolver directly. The watermark and drawing tests go through exportedEffects, which
 * builds a real ExportDataProvider and returns the effect stack its single part was given. The
 * stop test drives ExportTask2 on its own threads.
 */
package com.fenriro.sdk.export

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.config.CoverPictureSaver
import com.fenriro.sdk.config.ObjectToFileManager
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassDetector
import com.fenriro.sdk.core.OutputResolution.ResolutionPreset
import com.fenriro.sdk.core.data.SessionStorageFactory
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.effect.EffectRenderer
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.media.DefaultAspectRatioProvider
import com.fenriro.sdk.core.media2.CodecProfile
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.decode.GifMaker
import com.fenriro.sdk.decode.VideoDecoderFactory
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.editor.info.VideoSizeResolver
import com.fenriro.sdk.effect.anchor.WatermarkEffect
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.effects.drawer.MaskOnVideoRenderer
import com.fenriro.sdk.effects.drawer.MaskRendererFactory
import com.fenriro.sdk.effects.media.BitmapEffect
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.export2.ExportDataProvider
import com.fenriro.sdk.export.error.ExportStoppedException
import com.fenriro.sdk.export2.ExportTask
import com.fenriro.sdk.export2.ExportTask2
import java.nio.FloatBuffer
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExportRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val sizes = VideoSizeResolver(DefaultAspectRatioProvider())

    /**
     * The time bomb fragment carries its own trailing comma so it slots in before veSdk; with both
     * defaults the licence is {"client_id":"test","platforms":["Android"],"veSdk":{}}.
     */
    private fun license(veSdk: String = "", timeBomb: String = "") = TestLicense.place(
        """{"client_id":"test","platforms":["Android"],$timeBomb"veSdk":{$veSdk}}"""
    )

    /**
     * A time-bomb window that has already closed; the leading key and the trailing comma fit the
     * license() template.
     */
    private val expired = """"time_bomb":{"year_begin":2020,"mon_begin":1,"day_begin":1,"year_end":2021,"mon_end":1,"day_end":1},"""

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun theResolutionIsCappedAtHdWithoutFullHdAndAtVga360WhenTheTimeBombExpired() {
        license()
        // A plain licence lacks supportsFHD, so a Full HD request drops to HD.
        assertEquals(ResolutionPreset.HD, sizes.getResolutionFor(ResolutionPreset.FHD))
        // HD at 9:16 is portrait, width first: 720 by 1280.
        assertEquals(Size(720, 1280), sizes.getSizeForAspect(ResolutionPreset.FHD, AspectRatio(9.0 / 16)))
        license(veSdk = """"supportsFHD":true""")
        // With supportsFHD, Full HD at 16:9 stays 1920 by 1080.
        assertEquals(Size(1920, 1080), sizes.getSizeForAspect(ResolutionPreset.FHD, AspectRatio(16.0 / 9)))
        license(veSdk = """"supportsFHD":true""", timeBomb = expired)
        // The expired time bomb outranks supportsFHD: the request falls all the way to VGA360,
        // which is 360 by 640 at 9:16.
        assertEquals(ResolutionPreset.VGA360, sizes.getResolutionFor(ResolutionPreset.FHD))
        assertEquals(Size(360, 640), sizes.getSizeForAspect(ResolutionPreset.FHD, AspectRatio(9.0 / 16)))
    }

    @Test
    fun anExportStoppedBeforeItsFirstFrameLeavesTheExporterIdle() {
        val task = ExportTask2()
        val params = ExportParams.Builder().setVideoRangeList(VideoRangeList(emptyList())).setEffects(EffectStacks())
            .setFileName("stopped").setDestDir(context.filesDir).build()
        // Cancelled before export starts, so the export must stop before its first frame.
        task.cancel()
        var stopped: Throwable? = null
        // The export runs on its own thread and its exception is captured; join makes the
        // assignment to stopped visible here.
        thread { stopped = runCatching { task.export(context, VideoDecoderFactory, maskFactory, "", params, null, false) }.exceptionOrNull() }.join()
        assertTrue(stopped is ExportStoppedException)

        // The next export waits for this one to go idle, from its own thread.
        val next = thread { task.awaitIdle() }
        // awaitIdle must return within 2 s; if the task were left busy, the thread would still be
        // alive and the assertion fails.
        next.join(2_000)
        assertFalse(next.isAlive)
    }

    @Test
    fun theExportDrawsTheBoardsPictures() {
        val clip = Uri.fromFile(MediaFiles.video(context.filesDir, "board.mp4", 1))
        // Counts the render calls made by the export; any count above zero proves the picture
        // reached the renderer.
        var drawn = 0
        // A text's, a sticker's or an interaction's picture, as the editor hands it to the export.
        val picture = object : BitmapEffect(UUID.randomUUID(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), RenderParams()) {
            override fun createEffectRenderer(targetSize: Size) = object : EffectRenderer {
                override fun render(videoTextureId: Int, cameraTextureId: Int, cameraTexTransform: FloatBuffer?, timestampSeconds: Float, cameraTextureAlpha: Float) {
                    drawn++
                }

                override fun release() = Unit
            }
        }
        license()
        val range = VideoRecordRange(durationMs = 1_000, speed = 1F, sourceUri = clip, drawParams = VideoDrawParams(ScaleType.Fill), type = PickerSource.GALLERY)
        // A 1 s clip at normal speed with the picture on the visual stack; the returned stack is
        // not needed here.
        exportedEffects(listOf(range), EffectStacks().apply { getVisualStack().add(VisualEffect(picture)) })
        assertTrue(drawn > 0)
    }

    /**
     * Declared below the tests that use it, but Kotlin initializes every property when the test
     * instance is built.
     */
    private val maskFactory = object : MaskRendererFactory {
        // No mask renderer: these exports draw no masks.
        override fun createRenderer(width: Int, height: Int, originMode: ExecutionMode): MaskOnVideoRenderer? = null
        override fun isSupported() = false
    }

    /**
     * Runs the provider's export to completion on the caller's thread and returns the effect stack
     * recorded in its one part's info; single() fails the test if the provider makes more or fewer
     * parts.
     */
    private fun exportedEffects(ranges: List<VideoRecordRange> = emptyList(), effects: EffectStacks = EffectStacks()): EffectStacks {
        val exportTask = ExportTask(
            VideoDecoderFactory, maskFactory, GifMaker(FFmpegExecutor(context)),
            CodecConfigStorage(context.getSharedPreferences("editor_settings", Context.MODE_PRIVATE), CodecProfile.HEVC),
            MediaDuration()
        )
        val provider = ExportDataProvider(
            context, CoverPictureSaver(ObjectToFileManager(SessionStorageFactory(context, UriConverter()))), 500L,
            exportTask, maskFactory, VideoDecoderFactory,
            ExportPreviewImpl(Uri.fromFile(context.filesDir), context, MediaFileNameHelper()), sizes, HardwareClassDetector()
        )
        val params = ExportTaskParams(VideoRangeList(ranges), effects, emptyList(), 1f, coverFrameSize = Size(90, 160), aspect = AspectRatio(9.0 / 16))
        // With no clip the part's export fails; what it was given is in its info.
        return runBlocking { provider.export(params).await() }.single().info.effects
    }

    @Test
    fun anExpiredTimeBombPutsTheWatermarkOnTheExport() {
        license()
        // A valid licence adds nothing to the empty visual stack.
        assertEquals(0, exportedEffects().getVisualStack().size)
        license(timeBomb = expired)
        // With the licence expired, the same export gets exactly one visual effect, drawn by
        // WatermarkEffect.
        val watermark = exportedEffects().getVisualStack().single()
        assertEquals(WatermarkEffect::class.java, watermark.drawable::class.java)
    }
}
