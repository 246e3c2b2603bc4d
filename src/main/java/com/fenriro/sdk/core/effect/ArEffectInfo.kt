/*
 * Holds the settings of one AR effect as an immutable value with hand-written value equality, copy
 * and text form, so instances with equal fields compare equal and hash alike.
 */
package com.fenriro.sdk.core.effect

class ArEffectInfo(
    val path: String = "",
    val usesBgSeparation: Boolean = false,
    val usesTouches: Boolean = false,
    val withAutoStop: Boolean = false,
    val effectDuration: Long = 0
) {
    override fun toString(): String {
        return "ArEffectInfo(path=$path, usesBgSeparation=$usesBgSeparation, usesTouches=$usesTouches, " +
                "withAutoStop=$withAutoStop, effectDuration=$effectDuration)"
    }

    /**
     * Returns a new instance in which any argument left out keeps this instance's value, so
     * copy(usesTouches = true) changes only that field.
     */
    fun copy(
        path: String = this.path,
        usesBgSeparation: Boolean = this.usesBgSeparation,
        usesTouches: Boolean = this.usesTouches,
        withAutoStop: Boolean = this.withAutoStop,
        effectDuration: Long = this.effectDuration
    ): ArEffectInfo = ArEffectInfo(path, usesBgSeparation, usesTouches, withAutoStop, effectDuration)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArEffectInfo) return false

        if (path != other.path) return false
        if (usesBgSeparation != other.usesBgSeparation) return false
        if (usesTouches != other.usesTouches) return false
        if (withAutoStop != other.withAutoStop) return false
        if (effectDuration != other.effectDuration) return false

        return true
    }

    /**
     * Folds the same five fields that equals compares, in declaration order, as result = 31 *
     * result + field, counting true as 1 and false as 0.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + (if (usesBgSeparation) 1 else 0)
        result = 31 * result + (if (usesTouches) 1 else 0)
        result = 31 * result + (if (withAutoStop) 1 else 0)
        result = 31 * result + effectDuration.hashCode()
        return result
    }
}
