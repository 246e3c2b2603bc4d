package com.fenriro.sdk.media

import java.io.File

/** Small media files made with the machine's ffmpeg for the media tests. */
internal object MediaFiles {

    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-loglevel", "error", "-y") + args)
            .redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { log }
    }

    /** A mono sine of the given length and rate. */
    fun sine(dir: File, name: String, seconds: Double, rate: Int = 44100, frequency: Int = 440): File =
        File(dir, name).also { ffmpeg("-f", "lavfi", "-i", "sine=frequency=$frequency:sample_rate=$rate:duration=$seconds", "-ac", "1", it.path) }

    /** A 160x120 test pattern at 10 fps with a sine track. */
    fun video(dir: File, name: String, seconds: Int, frequency: Int = 440): File =
        File(dir, name).also {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=$seconds",
                "-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds", "-shortest", "-pix_fmt", "yuv420p", it.path)
        }
}

/** The first channel of a 16-bit PCM write to the sound output, as ShadowAudioTrack's listeners get it. */
internal fun firstChannel(data: ByteArray, format: android.media.AudioFormat): List<Int> {
    val samples = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer()
    return (0 until samples.limit() step format.channelCount).map { samples[it].toInt() }
}

/** The pitch (Hz) of [samples] at [sampleRate], by their zero crossings. */
internal fun pitch(samples: List<Int>, sampleRate: Int) =
    samples.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) } * sampleRate / (2 * samples.size)

/**
 * MediaExtractor is a framework part that Robolectric's shadow stands in for: it knows the tracks
 * that a test registers for a file.
 */
internal fun android.content.Context.registerTrack(file: File, mime: String, durationUs: Long) {
    val format = android.media.MediaFormat().apply {
        setString(android.media.MediaFormat.KEY_MIME, mime)
        setLong(android.media.MediaFormat.KEY_DURATION, durationUs)
    }
    org.robolectric.shadows.ShadowMediaExtractor.addTrack(
        org.robolectric.shadows.util.DataSource.toDataSource(this, android.net.Uri.fromFile(file), null), format, ByteArray(0)
    )
}
