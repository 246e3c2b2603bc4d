/*
 * Builds small RIFF/WAVE files in a temporary folder and checks WavHeaderReader.readHeader on
 * them. The reader must walk the chunks, skipping unknown ones, until it reaches "fmt ". It must
 * give null when "data" comes first, when the file is missing, or when the form type is not WAVE.
 */
package com.fenriro.sdk.core.media2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class WavHeaderReaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun chunk(tag: String, body: ByteArray): ByteArray =
        ByteBuffer.allocate(8 + body.size + body.size % 2).order(ByteOrder.LITTLE_ENDIAN)
            .put(tag.toByteArray()).putInt(body.size).put(body).array()

    private fun fmt(format: Short): ByteArray = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        .putShort(format).putShort(2).putInt(44100).putInt(44100 * 4).putShort(4).putShort(16).array()

    private fun wav(vararg chunks: ByteArray): String {
        val body = chunks.fold("WAVE".toByteArray()) { acc, c -> acc + c }
        // The RIFF size counts everything after its own 8-byte header, which is "WAVE" plus all
        // the chunks.
        val riff = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(body.size).array()
        return File(folder.root, "track.wav").apply { writeBytes(riff + body) }.path
    }

    @Test
    fun readsFormatAfterSkippingAnOddSizedChunk() {
        val path = wav(chunk("LIST", ByteArray(7)), chunk("fmt ", fmt(1)), chunk("data", ByteArray(8)))
        // The expected header holds the format tag, channel count, sample rate and bit depth that
        // fmt(1) wrote. Reaching them needs the reader to step over the padded LIST chunk
        // correctly.
        assertEquals(WavHeader(1, 2, 44100, 16), WavHeaderReader.readHeader(path))
    }

    @Test
    fun givesNullWhenDataComesBeforeFormatOrTheFileIsNotWave() {
        assertNull(WavHeaderReader.readHeader(wav(chunk("data", ByteArray(8)), chunk("fmt ", fmt(1)))))
        assertNull(WavHeaderReader.readHeader(File(folder.root, "missing.wav").path))
        // Eight bytes are followed by "AVI " where "WAVE" should be, so the form type check
        // rejects the file.
        val notWave = File(folder.root, "text.wav").apply { writeText("RIFF....AVI LIST") }
        assertNull(WavHeaderReader.readHeader(notWave.path))
    }
}
