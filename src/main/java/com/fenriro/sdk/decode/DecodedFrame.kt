/*
 * A sealed result of one video decode step. It is one of four cases: a frame rendered to a
 * SurfaceTexture together with its lock, a raw output buffer with its index and flags, an error,
 * or end of stream. Callers can therefore handle every case in an exhaustive when.
 */
package com.fenriro.sdk.decode

import android.graphics.SurfaceTexture
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.SurfaceRenderTarget
import java.nio.ByteBuffer

/**
 * Unified decoded frame abstraction which hide difference between different type
 * of the video decoders.
 *
 */
sealed class DecodedFrame {
    data class Texture(
        val texName: Int,
        val surface: SurfaceTexture,
        val lock: SurfaceRenderTarget.SurfaceLock,
        val presentationTimeUs: Long,
        val params: DecodeParams
    ) : DecodedFrame()

    data class Buffer(
        val params: DecodeParams,
        val dataIndex: Int,
        val data: ByteBuffer,
        val presentationTimeUs: Long,
        val flags: Int
    ) : DecodedFrame()

    data class Error(val exception: Exception) : DecodedFrame()

    object EndOfStream : DecodedFrame()
}
