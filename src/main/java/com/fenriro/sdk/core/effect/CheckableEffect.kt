/*
 * Pairs an Effect2 with its selection state, and compares and hashes by all three fields, so
 * changing a check flag makes two instances unequal.
 */
package com.fenriro.sdk.core.effect

class CheckableEffect(
    val effect: Effect2,
    val isChecked: Boolean,
    val isUncheckable: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckableEffect) return false

        // Effect2.equals also compares its mutable downloading flag, so toggling it changes this
        // result.
        if (effect != other.effect) return false
        if (isChecked != other.isChecked) return false
        if (isUncheckable != other.isUncheckable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = effect.hashCode()
        result = 31 * result + (if (isChecked) 1 else 0)
        result = 31 * result + (if (isUncheckable) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CheckableEffect(effect=$effect, isChecked=$isChecked, isUncheckable=$isUncheckable)"
    }
}
