/*
 * Defines how decoded frames reach a renderer. A command carries its DecodeParams plus either one
 * texture name or a texture array with a byte buffer, and null commands are allowed.
 */
package com.fenriro.sdk.effects

import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer

interface RenderCommandReceiver {
    fun onRenderCommand(command: RenderCommand?)

    sealed class RenderCommand(
        val params: DecodeParams
    ) {

        class TextureCommand(
            val texName: Int,
            params: DecodeParams,
        ) : RenderCommand(params)

        class FrameCommand(
            val textures: IntArray,
            val data: ByteBuffer,
            params: DecodeParams,
        ) : RenderCommand(params)
    }
}
