/*
 * Supplies the ordered list of audio decoders for one source: the default provide builds an
 * FFmpeg-based decoder followed by a MoviePlayer audio player, both sharing the same listeners,
 * output format and buffer-wait flag. DEFAULT is an instance that keeps that default.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

interface AudioDecoderFactory {
    fun provide(
        context: Context,
        sourceUri: Uri,
        formatListener: AudioDecoder.FormatListener?,
        frameListener: AudioDecoder.FrameListener,
        outFormat: AudioDecoder.Format,
        waitForNewBuffers: Boolean = true
    ): List<AudioDecoder> {
        // Order matters: AudioExtractor plays these front to back and stops at the first that
        // finishes, so the FFmpeg decoder gets the first attempt.
        return arrayOf<AudioDecoder>(
            FFmpegAudioDecoder(
                context,
                sourceUri,
                formatListener,
                frameListener,
                outFormat,
                waitForNewBuffers
            ),
            MoviePlayer.createAudioPlayer(
                context,
                sourceUri,
                formatListener,
                frameListener,
                outFormat,
                waitForNewBuffers
            )
        ).asList()
    }

    companion object {
        val DEFAULT: AudioDecoderFactory = object : AudioDecoderFactory {}
    }
}
