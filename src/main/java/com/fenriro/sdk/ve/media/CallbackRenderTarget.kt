/*
 * Render target that hands decoded output buffers, with their index, presentation time and flags,
 * to a FrameCallback.
 */
package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer

class CallbackRenderTarget(
    val callback: FrameCallback
) : RenderTarget() {

    fun interface FrameCallback {

        fun onFrame(
            params: DecodeParams,
            index: Int,
            buffer: ByteBuffer,
            presentationTimeUs: Long,
            flags: Int
        )
    }
}
