/*
 * Checks the audio track validator against files whose durations come from Robolectric's media
 * extractor shadow. Results follow the order of the checks: network URLs first, then non-file
 * paths, then the format by name or WAV header, then the minimum duration.
 */
package com.fenriro.sdk.core.data

import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.media2.MediaDuration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TrackDataValidatorTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val validator = TrackDataValidator(MediaDuration(video = false))

    /**
     * Writes the file and, when a duration is given, registers an AAC track for its path so the
     * extractor reports that duration. The millisecond value is multiplied by 1000 because the
     * format key holds microseconds.
     */
    private fun track(name: String, durationMs: Long?, bytes: ByteArray = ByteArray(4)): Uri {
        val file = File(folder.root, name).apply { writeBytes(bytes) }
        if (durationMs != null) {
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)
            format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000)
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
        }
        return Uri.fromFile(file)
    }

    /**
     * Builds a minimal RIFF WAVE header with only a fmt chunk. It holds the given format code, 2
     * channels, 44100 Hz, a byte rate of 176400 (44100 times 4 bytes per frame), a block align of
     * 4 and 16 bits per sample. The RIFF size counts everything after the size field.
     */
    private fun wav(format: Short): ByteArray {
        val fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(format).putShort(2).putInt(44100).putInt(44100 * 4).putShort(4).putShort(16).array()
        val body = "WAVE".toByteArray() + "fmt ".toByteArray() + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(16).array() + fmt
        return "RIFF".toByteArray() + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.size).array() + body
    }

    @Test
    fun acceptsALongEnoughAudioFile() {
        assertEquals(FileValidationResult.ACCEPTABLE, validator.validate(track("song.mp3", 5_000), 3_000))
    }

    @Test
    fun rejectsInTheOrderOfTheChecks() {
        assertEquals(FileValidationResult.NETWORK_URL, validator.validate(Uri.parse("https://host/a.mp3"), 0))
        assertEquals(FileValidationResult.WRONG_PATH, validator.validate(Uri.parse("content://media/1"), 0))
        assertEquals(FileValidationResult.UNSUPPORTED_FORMAT, validator.validate(track("notes.txt", 5_000), 0))
        // 2999 ms is one short of the 3000 ms minimum.
        assertEquals(FileValidationResult.MIN_DURATION, validator.validate(track("short.mp3", 2_999), 3_000))
    }

    @Test
    fun wavMustBePcm() {
        assertEquals(FileValidationResult.UNSUPPORTED_FORMAT, validator.validate(track("float.wav", 5_000, wav(3)), 0))
        assertEquals(FileValidationResult.ACCEPTABLE, validator.validate(track("pcm.wav", 5_000, wav(1)), 0))
    }
}
