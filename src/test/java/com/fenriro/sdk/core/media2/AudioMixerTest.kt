/*
 * Feeds 16-bit little-endian PCM into AudioMixer and reads the mixed chunks back as sample values.
 * Each source is keyed by a ParcelUuid and has a volume. Mixed output arrives through the callback
 * given to the constructor and is collected into a list. The tests check the summed samples,
 * clipping at the 16-bit limit, and the timestamp each output chunk carries.
 */
package com.fenriro.sdk.core.media2

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.Rational
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AudioMixerTest {

    /**
     * Each sample takes two bytes. The rewind puts the position back to 0 so the mixer reads from
     * the first sample.
     */
    private fun pcm(vararg samples: Int): ByteBuffer =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            .apply { samples.forEach { putShort(it.toShort()) } }.also { it.rewind() }

    private fun samples(chunk: AudioChunk): List<Int> {
        // A duplicate starts with big-endian order, so little-endian is set again. Reading the
        // duplicate leaves the chunk's own buffer position unchanged.
        val buffer = chunk.buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        // Absolute reads from the current position never move the position, so remaining() stays
        // valid for the whole map.
        return (0 until buffer.remaining() / 2).map { buffer.getShort(buffer.position() + it * 2).toInt() }
    }

    @Test
    fun mixesTwoSourcesByTheirVolumes() {
        val mic = ParcelUuid(UUID.randomUUID())
        val music = ParcelUuid(UUID.randomUUID())
        val output = mutableListOf<AudioChunk>()
        val mixer = AudioMixer(listOf(AudioMixer.Source(mic, 1f), AudioMixer.Source(music, 0.5f))) { output += it }

        mixer.enqueueBuffer(mic, pcm(1000, -1000, 30000, 100), Rational())
        mixer.enqueueBuffer(music, pcm(400, 400, 8000, -200), Rational())

        // Music is at half volume: 1000+200=1200, -1000+200=-800, 30000+4000=34000 clipped to
        // 32767, and 100-100=0.
        assertEquals(listOf(1200, -800, 32767, 0), output.flatMap(::samples))
        assertEquals(Rational(), output.first().timestampSec)
    }

    @Test
    fun aSingleFullVolumeSourcePassesThroughShiftedByItsStart() {
        val only = ParcelUuid(UUID.randomUUID())
        val output = mutableListOf<AudioChunk>()
        val mixer = AudioMixer(listOf(AudioMixer.Source(only, Rational(), Rational(-1, 1), 1f))) { output += it }

        mixer.enqueueBuffer(only, pcm(5, 6), Rational(1, 2))

        assertEquals(listOf(5, 6), samples(output.single()))
        // The chunk enqueued at 1/2 s comes out with its samples unchanged and stamped 1/2 s.
        assertEquals(Rational(1, 2), output.single().timestampSec)
    }
}
