/*
 * Holds the duration limits for trimming: the maximum and minimum total duration, a minimum
 * per-item duration, and a range built from the two totals. Equality, hashing and text use all
 * four values.
 */
package com.fenriro.sdk.editor.model

import android.util.Range

/**
 * android.util.Range throws IllegalArgumentException when its lower bound exceeds its upper bound,
 * so the default range requires minVideoDurationMs <= maxVideoDurationMs. For example, min 3000
 * and max 60000 give [3000, 60000].
 */
class TrimRule(
        val maxVideoDurationMs: Long,
        val minVideoDurationMs: Long,
        val minItemDurationMs: Long,
        private val durationRange: Range<Long> = Range(minVideoDurationMs, maxVideoDurationMs)
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrimRule) return false
        if (maxVideoDurationMs != other.maxVideoDurationMs) return false
        if (minVideoDurationMs != other.minVideoDurationMs) return false
        if (minItemDurationMs != other.minItemDurationMs) return false
        if (durationRange != other.durationRange) return false
        return true
    }

    override fun hashCode(): Int {
        var result = maxVideoDurationMs.hashCode()
        result = 31 * result + minVideoDurationMs.hashCode()
        result = 31 * result + minItemDurationMs.hashCode()
        result = 31 * result + durationRange.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrimRule(maxVideoDurationMs=$maxVideoDurationMs, minVideoDurationMs=$minVideoDurationMs, minItemDurationMs=$minItemDurationMs, durationRange=$durationRange)"
    }

}
