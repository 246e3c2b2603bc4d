/*
 * Stateless mapping: each convert overload copies fields or picks an enum constant, and none keeps
 * anything between calls. The enum mappings are when expressions with no else branch, so a
 * constant added to ColorFormat or ExecutionMode must get its own branch before this compiles. The
 * engine factory builds a resource manager for the same context and hands it to FaceArEngine
 * together with the token.
 */
package com.fenriro.sdk.effectplayer

import android.content.Context
import com.fenriro.sdk.core.params.ColorFormat
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.ConsistencyMode
import com.fenriro.sdk.effect_player.Touch
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelFormat
import com.fenriro.sdk.types.PixelRect
import java.nio.ByteBuffer
import com.fenriro.sdk.effect_player.ProcessImageParams as PlayerProcessImageParams

/**
 * Turns the SDK's own parameter types into the effect player's, and makes the Face AR engine
 * parts.
 */
object EffectPlayerConverter {

    /**
     * The three planes and both stride arrays keep one order (0, 1, 2), because FullImageData
     * reads each plane and its strides by the same index; a null plane stays null.
     */
    fun convert(params: FullImageDataParams): FullImageData = FullImageData(
        params.width,
        params.height,
        arrayOf(
            params.plane0 as ByteBuffer?,
            params.plane1 as ByteBuffer?,
            params.plane2 as ByteBuffer?
        ),
        intArrayOf(params.rowStride0, params.rowStride1, params.rowStride2),
        intArrayOf(params.pixelStride0, params.pixelStride1, params.pixelStride2),
        params.pixelFormat,
        params.cameraOrientation,
        params.isRequireMirroring,
        params.faceOrientation
    )

    /**
     * Each color format maps to the pixel format of the same name.
     */
    fun convert(colorFormat: ColorFormat): PixelFormat = when (colorFormat) {
        ColorFormat.RGB -> PixelFormat.RGB
        ColorFormat.RGBA -> PixelFormat.RGBA
        ColorFormat.BGR -> PixelFormat.BGR
        ColorFormat.BGRA -> PixelFormat.BGRA
        ColorFormat.ARGB -> PixelFormat.ARGB
    }

    /**
     * The SDK's parameters name no face data file, so the player gets an empty path.
     */
    fun convert(params: ProcessImageParams): PlayerProcessImageParams = PlayerProcessImageParams(
        params.acneProcessing,
        params.acneUserAreas.mapTo(ArrayList()) { PixelRect(it.x, it.y, it.width, it.height) },
        ""
    )

    fun convert(mode: ExecutionMode): ConsistencyMode = when (mode) {
        ExecutionMode.SYNCHRONOUS -> ConsistencyMode.SYNCHRONOUS
        // The default mode maps to the effect player's synchronous-once-an-effect-is-loaded mode.
        ExecutionMode.DEFAULT_SYNCHRONOUS_WHEN_TRACKING -> ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED
        ExecutionMode.ASYNCHRONOUS_INCONSISTENT -> ConsistencyMode.ASYNCHRONOUS_INCONSISTENT
        ExecutionMode.ASYNCHRONOUS_CONSISTENT -> ConsistencyMode.ASYNCHRONOUS_CONSISTENT
    }

    /**
     * Touch documents x and y as normalized to [-1, 1], and no scaling happens here, so posX and
     * posY must already arrive in that range.
     */
    fun convert(touch: TouchParams): Touch = Touch(touch.posX, touch.posY, touch.touchId)

    fun createFaceArEngine(context: Context, faceArToken: String): FaceArEngine =
        FaceArEngine(context, createResourceManager(context), faceArToken)

    /**
     * Returns a new instance on every call, but every instance for one context points at the same
     * folder, since the path is built only from context.filesDir.
     */
    fun createResourceManager(context: Context): EffectPlayerResourceManager =
        EffectPlayerResourceManager(context)
}
