package com.fenriro.sdk.core.effect

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * Item wrapper for [ArEffect]
 *
 * @param arEffect Effect to display
 * @param isChecked If true, this effect is current selected
 * @param isUncheckable If true, this effect may be unchecked (if checked)
 */
class CheckableArEffect(
    val arEffect: ArEffect,
    val isChecked: Boolean = false,
    val isUncheckable: Boolean = true,
    var isDownloading: Boolean = false,
) {
    override fun toString(): String {
        return "CheckableArEffect(arEffect=$arEffect, isChecked=$isChecked, isUncheckable=$isUncheckable, " +
                "isDownloading=$isDownloading)"
    }

    /**
     * isDownloading is mutable yet takes part in equals and hashCode; changing it while the item
     * is a HashSet member or map key makes it unfindable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckableArEffect) return false

        if (arEffect != other.arEffect) return false
        if (isChecked != other.isChecked) return false
        if (isUncheckable != other.isUncheckable) return false
        // A change in download state alone makes otherwise identical items unequal.
        if (isDownloading != other.isDownloading) return false

        return true
    }

    override fun hashCode(): Int {
        var result = arEffect.hashCode()
        result = 31 * result + (if (isChecked) 1 else 0)
        result = 31 * result + (if (isUncheckable) 1 else 0)
        result = 31 * result + (if (isDownloading) 1 else 0)
        return result
    }
}
