/*
 * Singleton bridge to six native easing curves. The native library loads on first use of the
 * object, private external functions take the raw ByteBuffer, and public functions of the same
 * names accept an EffectParamsBuffer and forward to them.
 */
package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effect.EffectParamsBuffer
import java.nio.ByteBuffer

object NativeInterpolator {
    /**
     * Runs once, on first access to the object, so the library is loaded before any external call;
     * if it cannot be found, loadLibrary throws and the object fails to initialize.
     */
    init {
        System.loadLibrary("native-ve-effects-sdk")
    }

    /**
     * Resolved by JNI against the loaded library by class and method name, so these signatures
     * must match the native side. The overloads differ only in the first parameter type:
     * ByteBuffer here, EffectParamsBuffer in the public wrappers.
     */
    private external fun animatedFloatExpoEaseIn(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    private external fun animatedFloatExpoEaseInOut(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    private external fun animatedFloatLinearEaseInOut(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    private external fun animatedFloatQuadEaseInOut(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    private external fun animatedFloatSineEaseIn(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    private external fun animatedFloatSineEaseOut(
        params: ByteBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float

    /**
     * Each wrapper passes params.buffer to the matching native curve along with time, start and
     * finish. The buffer's layout is read only on the native side.
     */
    fun animatedFloatExpoEaseIn(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatExpoEaseIn(params.buffer, time, start, finish)

    fun animatedFloatExpoEaseInOut(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatExpoEaseInOut(params.buffer, time, start, finish)

    fun animatedFloatLinearEaseInOut(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatLinearEaseInOut(params.buffer, time, start, finish)

    fun animatedFloatQuadEaseInOut(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatQuadEaseInOut(params.buffer, time, start, finish)

    fun animatedFloatSineEaseIn(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatSineEaseIn(params.buffer, time, start, finish)

    /**
     * Results come straight from native code; no clamping or range check is applied on the Kotlin
     * side.
     */
    fun animatedFloatSineEaseOut(
        params: EffectParamsBuffer,
        time: Float,
        start: Float,
        finish: Float
    ): Float = animatedFloatSineEaseOut(params.buffer, time, start, finish)
}
