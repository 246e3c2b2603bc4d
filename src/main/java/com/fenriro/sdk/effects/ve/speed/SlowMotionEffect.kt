/*
 * Speed effect whose intensity is the given factor, defaulting to 0.5f; values of 1 or more throw
 * IllegalArgumentException.
 */
package com.fenriro.sdk.effects.ve.speed

class SlowMotionEffect(private val speed: Float = 0.5f) : BaseEffect() {

    init {
        require(speed < 1f) { "Speed should be < 1.0 for SlowMotionEffect" }
    }

    override fun getType(): Int = 3
    override fun getIntensity(): Float = speed
}
