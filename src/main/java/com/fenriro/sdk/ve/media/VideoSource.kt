package com.fenriro.sdk.ve.media

import android.util.Size
import com.fenriro.sdk.config.VideoDrawParams

/**
 * A video source with playback control.
 */
interface VideoSource: PlaybackController {
    /** Returns total duration of the video stream. */
    fun getDurationUs(): Long
    /** Returns total video frames count in video source. */
    val frameCount: Int

    /**
     * Implemented by sources that report draw parameters and accept decode parameters.
     */
    interface FormatProvider {
        /**
         * Draw parameters paired with the size to draw at.
         */
        data class FormatDrawParams(
            val drawParams: VideoDrawParams,
            val drawSize: Size
        )

        /** Returns video format parameters. */
        fun getFormatDrawParams(): FormatDrawParams
        /** Applies video decoding parameters. */
        fun applyDecodeParams(decodeParams: DecodeParams)
    }
}
