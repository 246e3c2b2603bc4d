/*
 * Runs Equalizer and GifMaker through an FFmpegExecutor on files that MediaFiles makes with the
 * machine's ffmpeg. The success tests check that true is returned and that the output is written.
 * The failure tests check that false is returned and, for GifMaker, that no output file is left
 * behind. setUp prepares the device before it builds a new executor for each test.
 */
package com.fenriro.sdk.media

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.dordarix.chatterstreams.StartExample
import com.fenriro.sdk.decode.Equalizer
import com.fenriro.sdk.decode.FFmpegExecutor
import com.fenriro.sdk.decode.GifMaker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FFmpegToolsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var ffmpeg: FFmpegExecutor

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        // libffmpegexec.so is looked for in the app's native library folder, which on the start
        // example's device holds the stand-in's
        StartExample.prepareDevice()
        ffmpeg = FFmpegExecutor(context)
    }

    @Test
    fun equalizerWritesTheFilteredTrack() {
        val src = MediaFiles.sine(folder.root, "in.wav", 0.5)
        val dest = File(folder.root, "out.wav")

        assertTrue(Equalizer(ffmpeg).applyFilter(src, dest, "equalizer=f=1000:t=q:w=1:g=6"))
        // A WAV header alone is 44 bytes, so a longer file holds filtered samples.
        assertTrue(dest.length() > 44)
    }

    @Test
    fun equalizerReportsABadFilterGraph() {
        val src = MediaFiles.sine(folder.root, "in.wav", 0.2)

        // An unknown filter name makes the ffmpeg run fail, and applyFilter reports that as false
        // instead of throwing.
        assertFalse(Equalizer(ffmpeg).applyFilter(src, File(folder.root, "out.wav"), "nosuchfilter=1"))
    }

    @Test
    fun gifMakerWritesAGifAndOverwritesAnOldOne() {
        val video = MediaFiles.video(folder.root, "in.mp4", 2)
        // The file already holds text, so the GIF signature in its first four bytes afterwards
        // shows that makeGif replaced it.
        val gif = File(folder.root, "preview.gif").apply { writeText("old") }

        assertTrue(GifMaker(ffmpeg).makeGif(video.path, GifMaker.Params(gif, 0L..1000L, fps = 5, width = 80)))
        assertArrayEquals("GIF8".toByteArray(), gif.readBytes().copyOf(4))
    }

    @Test
    fun gifMakerRemovesTheOutputWhenFfmpegFails() {
        val gif = File(folder.root, "preview.gif")

        // The input path does not exist, so ffmpeg fails. makeGif must then return false and leave
        // no output file behind.
        assertFalse(GifMaker(ffmpeg).makeGif(File(folder.root, "missing.mp4").path, GifMaker.Params(gif)))
        assertEquals(false, gif.exists())
    }
}
