/*
 * Runs StoriesMaker.loadFromUri on a 600x1000 PNG. It checks that the still picture becomes a
 * slideshow range of the configured 200 ms, written into the temporary folder and scaled down for
 * a low performance class. Koin provides only VideoDrawParams, and EditorStorage is a reflective
 * proxy that points recordings at the folder. FFmpegTool then probes the written file to read the
 * encoded width and height. tearDown clears the licence and stops Koin.
 */
package com.fenriro.sdk.veui.domain.managers

import android.net.Uri
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.config.ScaleType
import com.fenriro.sdk.config.VideoDrawParams
import com.fenriro.sdk.core.HardwareResolutionProvider
import com.fenriro.sdk.core.PerformanceClass
import com.fenriro.sdk.core.media.DefaultAspectRatioProvider
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.editor.info.VideoSizeResolver
import com.fenriro.sdk.stubs.FFmpegTool
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class StoriesMakerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        TestLicense.clear()
        stopKoin()
    }

    /** The session storage: recordings go into the test folder under a fixed name. */
    private fun storage(dir: File) = Proxy.newProxyInstance(
        EditorStorage::class.java.classLoader, arrayOf(EditorStorage::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getRecordingFile" -> dir
            "serialize" -> "story.mp4"
            else -> null
        }
    } as EditorStorage

    @Test
    fun portraitPictureBecomesPortraitSlideshow() {
        TestLicense.place()
        // Only a single VideoDrawParams with Fill scaling is registered in Koin for this test.
        startKoin { modules(module { single { VideoDrawParams(ScaleType.Fill) } }) }
        val picture = folder.newFile("portrait.png")
        // The picture is taller than it is wide, so the resulting video should be portrait as
        // well.
        ImageIO.write(BufferedImage(600, 1000, BufferedImage.TYPE_INT_RGB), "png", picture)
        val aspect = DefaultAspectRatioProvider()
        // A 200 ms source duration keeps the encode short and is the durationMs checked below; the
        // gallery animation is turned off.
        val config = EditorConfig(slideShowSourceVideoDurationMs = 200L, slideShowFromGalleryAnimationEnabled = false)
        val maker = StoriesMaker(
            storage(folder.root),
            config,
            VideoSizeResolver(aspect),
            HardwareResolutionProvider { PerformanceClass.PERF_C2_LOW },
            aspect,
            RuntimeEnvironment.getApplication()
        )

        // loadFromUri suspends, so runBlocking waits for its result; the cast fails if anything
        // other than a VideoRecordRange comes back.
        val range = runBlocking { maker.loadFromUri(Uri.fromFile(picture)) } as VideoRecordRange

        assertEquals(PickerSource.SLIDESHOW, range.type)
        assertEquals(200L, range.durationMs)
        // A non-empty file at sourceUri shows that video data was actually written.
        assertTrue(File(range.sourceUri.path!!).length() > 0)
        // 600x1000 is larger than the low resolution (360): it is brought down to 360x600.
        val video = FFmpegTool.probe(range.sourceUri.path!!, "v", "width,height")!!
        // 360/600 = 0.6 = 600/1000, so the aspect ratio is kept while the width drops to 360.
        assertEquals(listOf("360", "600"), listOf(video["width"], video["height"]))
    }
}
