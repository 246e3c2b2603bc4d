/*
 * Feeds PCM buffers from a mic source and a music source through the threaded encoder and records
 * what reaches the encoder. The recording encoder decodes each buffer as 16-bit little-endian
 * samples and logs its timestamp. The test stops and joins the handle before checking that the
 * stream was ended and that the listener was told.
 */
package com.fenriro.sdk.core.encoding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ThreadEncoderFactoryTest {

    /**
     * Takes the mixed stream instead of an AAC codec.
     */
    private class RecordingEncoder : AudioMediaEncoder(null, null) {
        val samples = mutableListOf<Int>()
        val timestamps = mutableListOf<Long>()
        var ended = false

        override fun encodeBuffer(audioBuffer: ByteBuffer, presentationTime: Long) {
            // A duplicate reads the samples without moving the position of the caller's buffer.
            val data = audioBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
            while (data.remaining() >= 2) samples += data.short.toInt()
            timestamps += presentationTime
        }

        override fun signalEndOfStream() {
            ended = true
        }
    }

    private fun pcm(vararg samples: Int): ByteBuffer =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            .apply { samples.forEach { putShort(it.toShort()) } }

    /**
     * The timeout keeps a join that never returns from hanging the suite.
     */
    @Test(timeout = 20_000)
    fun tracksAreAlignedToTheMicAndMixedUnderIt() {
        val mic = AudioSource.MicSource(enableEchoCanceler = false)
        val music = AudioSource.DefaultSource()
        val encoder = RecordingEncoder()
        var finished = false
        val handle = ThreadEncoderFactory(listOf(mic, music)).create(encoder, object : EncodingHandle.Listener {
            override fun onFinished() {
                finished = true
            }
        })

        // Music that ends before the mic starts is cut off; music under the mic plays at 1/8.
        handle.effect.submitBuffer(music.uuid, pcm(5000, 5000), 500_000_000)
        handle.effect.submitBuffer(mic.uuid, pcm(800, -800), 1_000_000_000)
        handle.effect.submitBuffer(music.uuid, pcm(800, 800), 1_000_000_000)
        handle.stop()
        handle.join()

        // Each mixed sample is the mic plus an eighth of the music: 800 + 100 = 900 and -800 + 100
        // = -700.
        assertEquals(listOf(900, -700), encoder.samples)
        // One buffer comes out, with its time of 1_000_000_000 divided by 1000.
        assertEquals(listOf(1_000_000L), encoder.timestamps)
        assertTrue(encoder.ended && finished)
    }
}
