/*
 * Checks the file that AudioLengthAdjuster.mergeFiles hands back for a length factor. With 2.5 it
 * writes the looped track to the destination and returns that file. With 1.0 it returns the source
 * and leaves the destination unwritten.
 */
package com.fenriro.sdk.media

import android.content.Context
import com.fenriro.sdk.editor.model.AudioLengthAdjuster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioLengthAdjusterTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun loopsTheTrackToTheLongerLength() {
        val src = MediaFiles.sine(folder.root, "loop.wav", 0.5, rate = 8000)
        val dst = File(folder.root, "long.wav")

        // Worked size: 8080 * 5 / 2 is 20 200 bytes of samples, which with the 44-byte header
        // makes 20 244 bytes.
        assertSame(dst, AudioLengthAdjuster(context).mergeFiles(src, dst, 2.5))

        // 0.5 s of 16-bit mono at 8 kHz is 8000 bytes (8080 with the decoder buffer's headroom);
        // 2.5 times that follows the 44-byte WAV header
        assertEquals(44 + 8080 * 5 / 2, dst.length().toInt())
    }

    @Test
    fun keepsTheSourceWhenItIsLongEnough() {
        // The source is never created, so the test passes only if mergeFiles returns it at factor
        // 1.0 without needing its contents.
        val src = File(folder.root, "any.wav")
        val dst = File(folder.root, "out.wav")

        assertSame(src, AudioLengthAdjuster(context).mergeFiles(src, dst, 1.0))
        assertEquals(false, dst.exists())
    }
}
