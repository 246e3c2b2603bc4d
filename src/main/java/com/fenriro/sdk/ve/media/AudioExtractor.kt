/*
 * Decodes the audio of a URI into one PCM buffer covering the requested window, clamped to the
 * media length. The init computes the window length, then asks the factory for decoders. extract
 * plays them in turn. For each one, the format listener allocates the output buffer once the
 * decoded format is known, and the frame listener trims frames that cross either window edge and
 * appends the rest. decoderIndex is the shared state that points the frame listener at the decoder
 * currently playing. The result is null when no decoder finishes.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.RecordingParams
import com.fenriro.sdk.effect.index.FrameTimeUtils
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * Utility class that extracts PCM audio data from audio or video containers.
 */
class AudioExtractor private constructor(
    private val context: Context,
    private val uri: Uri,
    mode: ResampleMode,
    decoderFactory: AudioDecoderFactory,
    startSec: Rational,
    endSec: Rational
) {
    private val decoders: List<AudioDecoder>
    /**
     * Length of the requested window in nanoseconds; it sizes the output buffer in onFormat.
     */
    private var durationNanos: Long = 0L
    /**
     * Both this and decodedSamples are assigned only in onFormat, so a format must arrive before
     * extract builds its result.
     */
    private lateinit var format: AudioDecoder.Format
    private lateinit var decodedSamples: ByteBuffer
    /**
     * Set by extract before each play, so callbacks reach the decoder that is running.
     */
    private var decoderIndex = 0

    private val currentDecoder
        get() = decoders[decoderIndex]

    private val formatListener = object : AudioDecoder.FormatListener {
        override fun onFormat(format: AudioDecoder.Format) {
            this@AudioExtractor.format = format
            decodedSamples = FrameTimeUtils.allocateFrameBuffer(
                durationNanos, format.channelCount, format.sampleRate
            )
        }
    }

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onFrame(
            format: AudioDecoder.Format,
            frameIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            sampleCount: Int
        ) {
            // Frames with no samples copy nothing but still reach seekToFrame below.
            if (sampleCount != 0) {
                val sampleSize = FrameTimeUtils.mapSampleFormat(format.format)
                data.rewind()
                // Caps the buffer at the real payload, for example 1024 samples × 2 bytes × 2
                // channels = 4096 bytes.
                data.limit(sampleCount * sampleSize * format.channelCount)

                val duration = Rational(sampleCount.toLong(), format.sampleRate.toLong())
                when {
                    // The frame begins before startSec, so its leading part is dropped.
                    presentationTimeSec < startSec -> {
                        // Skip the samples that precede the requested start
                        val timeShift = startSec - presentationTimeSec
                        val bytesPerSecond: Rational =
                            Rational(format.channelCount.toLong() * sampleSize * format.sampleRate)

                        val numBytes = format.channelCount * sampleSize
                        val offsetBytes = (timeShift * bytesPerSecond).toInt()
                        // Rounds the offset down to a whole sample frame, for example mono 2-byte
                        // at 22050 Hz with a 1/100 s shift gives 441 bytes, trimmed to 440.
                        val bytesToSkip = offsetBytes - offsetBytes % numBytes
                        // A frame lying wholly before startSec adds nothing.
                        if (bytesToSkip < data.limit()) {
                            data.position(bytesToSkip)
                            decodedSamples.put(data)
                        }
                    }
                    // Pausing stops further frames once endSec is reached, and the tail past
                    // endSec is cut by lowering the limit.
                    presentationTimeSec + duration >= endSec -> {
                        // Stop decoding and drop the samples past the requested end
                        currentDecoder.pause()
                        val timeShift = (presentationTimeSec + duration) - endSec
                        val bytesPerSecond: Rational =
                            Rational(format.channelCount.toLong() * sampleSize * format.sampleRate)

                        val numBytes = format.channelCount * sampleSize
                        val offsetBytes = (timeShift * bytesPerSecond).toInt()
                        val bytesToSkip = offsetBytes - offsetBytes % numBytes
                        if (bytesToSkip < data.limit()) {
                            data.limit(data.limit() - bytesToSkip)
                            decodedSamples.put(data)
                        }
                    }
                    else -> decodedSamples.put(data)
                }
            }
            // Runs for every frame, used or not, handing its index back to the active decoder.
            currentDecoder.seekToFrame(frameIndex)
        }
    }

    init {
        val mediaDuration: Rational =
            Rational(MediaDuration(false).getDurationMillis(context, uri), 1000L)

        // Both ends are clamped to the media length, so with 10 s of media, start 2 s and the
        // default end, the window is 8 s, or 8,000,000,000 ns.
        durationNanos = (endSec.coerceAtMost(mediaDuration) - startSec.coerceAtMost(mediaDuration))
            .times(Rational(TimeUnit.SECONDS.toNanos(1), 1L)).toLong()
        // durationNanos is set first because formatListener reads it when sizing the buffer.
        decoders =
            decoderFactory.provide(context, uri, formatListener, frameListener, mode.format)
    }

    fun extract(): AudioData? {
        // Try the decoders in order until one of them finishes
        val videoDecoders = mutableListOf<IndexedValue<AudioDecoder>>()
        for (it in decoders.withIndex()) {
            decoderIndex = it.index
            val playState = it.value.play()
            // The first decoder that reports FINISHED ends the search, and any later decoders are
            // never played.
            if (playState == PlaybackController.PlayState.FINISHED) {
                break
            }
            videoDecoders.add(it)
        }
        // Every decoder failed to finish, so all are cleared and no data is returned.
        if (videoDecoders.size == decoders.size) {
            decoders.forEach { decoder ->
                decoder.clear()
            }
            return null
        }
        // Clears every decoder, including those never played, before handing back the shared
        // buffer.
        decoders.forEach { decoder ->
            decoder.clear()
        }
        return AudioData(
            decodedSamples, format.channelCount, format.sampleRate, durationNanos
        )
    }

    /**
     * Output format requested from the decoders: all three modes use the sample size from
     * RecordingParams. NORMALIZED takes its other two values from RecordingParams as well, while
     * AS_IS and REDUCED pass fixed numbers.
     */
    enum class ResampleMode(
        val format: AudioDecoder.Format
    ) {
        AS_IS(
            AudioDecoder.Format(
                RecordingParams.bytesPerSample(),
                -1,
                -1
            )
        ),
        NORMALIZED(
            AudioDecoder.Format(
                RecordingParams.bytesPerSample(),
                RecordingParams.outputChannels(),
                RecordingParams.sampleRate()
            )
        ),
        REDUCED(
            AudioDecoder.Format(
                RecordingParams.bytesPerSample(),
                1,
                400
            )
        )
    }

    companion object {

        /**
         * Builds a new extractor per call with the DEFAULT factory, and the default end of
         * Long.MAX_VALUE seconds is clamped to the media length in init.
         */
        @JvmStatic
        fun decodeAudio(
            context: Context,
            sourceUri: Uri,
            mode: ResampleMode = ResampleMode.NORMALIZED,
            startSec: Rational = Rational(),
            endSec: Rational = Rational(Long.MAX_VALUE, 1L)
        ): AudioData? {
            return AudioExtractor(
                context = context,
                uri = sourceUri,
                mode = mode,
                decoderFactory = AudioDecoderFactory.DEFAULT,
                startSec = startSec,
                endSec = endSec
            ).extract()
        }
    }
}
