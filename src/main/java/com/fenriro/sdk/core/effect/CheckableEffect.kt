package com.fenriro.sdk.core.effect

class CheckableEffect(
    val effect: Effect2,
    val checked: Boolean,
    val uncheckable: Boolean
) {
    /**
     * Delegates to Effect2 equality, which also compares its mutable downloading flag, so toggling
     * that flag changes this item's equality and hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckableEffect) return false

        if (effect != other.effect) return false
        if (checked != other.checked) return false
        if (uncheckable != other.uncheckable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = effect.hashCode()
        result = 31 * result + (if (checked) 1 else 0)
        result = 31 * result + (if (uncheckable) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CheckableEffect(effect=$effect, checked=$checked, uncheckable=$uncheckable)"
    }
}
