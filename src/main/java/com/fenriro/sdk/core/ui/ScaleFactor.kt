package com.fenriro.sdk.core.ui

/**
 * Defines common scale factor values
 *
 * *X03* equals to 1/3 of base value
 * *X05* equals to 1/2 of base value
 * *X1* equals to base value
 * *X2* equals to 2x of base value
 * *X3* equals to 3x of base value
 */
enum class ScaleFactor(val value: Float) {
    X03(0.3333333f),
    X05(1f / 2f),
    X1(1f),
    X2(2f),
    X3(3f);

    /**
     * Gives the reciprocal factor, e.g. X2 gives X05 and X03 gives X3, while X1 maps to itself.
     */
    val opposite: ScaleFactor
        get() = when (this) {
            X2 -> X05
            X3 -> X03
            X05 -> X2
            X03 -> X3
            else -> X1
        }
}
