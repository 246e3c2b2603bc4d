/*
 * Decodes generated sine WAV files through AudioExtractor under Robolectric and checks the decoded
 * buffer's format, size and content. Each test makes its source with MediaFiles.sine in the rule's
 * temporary folder and decodes it by file Uri. It then asserts on channels, sample rate, buffer
 * capacity or sample values, where a sample above 1000 marks the tone rather than silence.
 */
package com.fenriro.sdk.media

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.ve.media.AudioExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioDecodingTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun normalizedDecodingResamplesToStereo48k() {
        val src = MediaFiles.sine(folder.root, "mono.wav", 1.0, rate = 22050)

        // With no mode argument the decode normalizes, so the 22050 Hz mono source must come out
        // as 48 kHz stereo.
        val audio = AudioExtractor.decodeAudio(context, Uri.fromFile(src))!!

        assertEquals(2, audio.channels)
        assertEquals(48000, audio.sampleRate)
        // one second of 16-bit stereo at 48 kHz, with the buffer's 1 % headroom
        assertEquals(193_920, audio.byteBuffer.capacity())
        val samples = audio.toShortArray()
        // The capacity gives 96 960 shorts, and this window ends at short 95 000, so it checks
        // that the resampled tone reaches near the end of the second and not just its start.
        assertTrue(samples.copyOfRange(190_000 / 2 - 200, 190_000 / 2).any { it > 1000 })
    }

    @Test
    fun asIsDecodingKeepsTheSourceFormat() {
        val src = MediaFiles.sine(folder.root, "mono.wav", 0.5, rate = 22050)

        // AS_IS skips resampling, so the source's single channel and 22050 Hz rate come through
        // unchanged.
        val audio = AudioExtractor.decodeAudio(context, Uri.fromFile(src), AudioExtractor.ResampleMode.AS_IS)!!

        assertEquals(1, audio.channels)
        assertEquals(22050, audio.sampleRate)
        assertTrue(audio.toShortArray().any { it > 1000 })
    }

    @Test
    fun decodingKeepsTheRequestedRange() {
        val src = MediaFiles.sine(folder.root, "mono.wav", 2.0)

        val audio = AudioExtractor.decodeAudio(
            context, Uri.fromFile(src), startSec = Rational(1, 2), endSec = Rational(1)
        )!!

        // half a second from 0.5 s on: the buffer holds it and its tail carries the tone
        assertEquals(96_960, audio.byteBuffer.capacity())
        // Shorts 45 000 to 47 000 lie near the end of the 48 480 that the buffer holds, so the
        // check covers the last part of the half second.
        assertTrue(audio.toShortArray().copyOfRange(45_000, 47_000).any { it > 1000 })
    }
}
