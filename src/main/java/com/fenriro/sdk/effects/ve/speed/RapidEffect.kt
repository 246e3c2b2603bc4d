/*
 * Speed effect whose intensity is the given factor, defaulting to 2f; values below 1 throw
 * IllegalArgumentException.
 */
package com.fenriro.sdk.effects.ve.speed

class RapidEffect(private val speed: Float = 2f) : BaseEffect() {

    init {
        require(speed >= 1f) { "Speed should be >= 1.0 for RapidEffect" }
    }

    override fun getType(): Int = 3
    override fun getIntensity(): Float = speed
}
