/*
 * Carries one touch point's x and y together with its touch id.
 */
package com.fenriro.sdk.core.params

data class TouchParams(
    val posX: Float,
    val posY: Float,
    val touchId: Long
) {
    override fun toString(): String {
        return "TouchParams(x=$posX, y=$posY, id=$touchId)"
    }
}
