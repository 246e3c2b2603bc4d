/*
 * Two sealed data-class commands each pair a VideoDecoder, imported as VideoDecoderThread, with a
 * DecodedFrame; SendDrawFrame adds an initial presentation time in microseconds, and a when over
 * FrameCommand can be exhaustive.
 */
package com.fenriro.sdk.decoding.pipeline

import com.fenriro.sdk.decode.DecodedFrame
import com.fenriro.sdk.editor.decode.VideoDecoder as VideoDecoderThread

internal sealed class FrameCommand {
    abstract val thread: VideoDecoderThread
    abstract val data: DecodedFrame

    internal data class SendDecodedData(
        override val thread: VideoDecoderThread,
        override val data: DecodedFrame,
    ) : FrameCommand()

    internal data class SendDrawFrame(
        override val thread: VideoDecoderThread,
        override val data: DecodedFrame,
        val initialPresentationTimeUs: Long,
    ) : FrameCommand()
}
