/*
 * Defines the decoder contract: a playback-controlled source that reports its Format through
 * FormatListener and each decoded buffer, with its index, timestamp and sample count, through
 * FrameListener.
 */
package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import com.fenriro.sdk.core.media.Rational
import com.fenriro.sdk.core.media2.RecordingParams
import java.nio.ByteBuffer

interface AudioDecoder : PlaybackController {

    interface FormatListener {

        fun onFormat(format: Format)
    }

    interface FrameListener {

        fun onFrame(format: Format, index: Int, buffer: ByteBuffer, presentationTimeSec: Rational, samples: Int)
    }

    @Keep
    data class Format(
        val format: Int,
        val channelCount: Int,
        val sampleRate: Int
    ) {

        companion object {

            /**
             * Built once from RecordingParams when the companion is first used; default returns
             * this same instance every time.
             */
            private val DEFAULT = Format(
                RecordingParams.bytesPerSample(),
                RecordingParams.outputChannels(),
                RecordingParams.sampleRate()
            )

            val default
                get() = DEFAULT
        }
    }
}
