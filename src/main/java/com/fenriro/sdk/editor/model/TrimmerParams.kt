/*
 * Holds the measurements the trimmer works from: total and minimum item durations, a thumbnail
 * count, an available duration, a position range, a screen scale, the source Uri and a fractional
 * last-image part. Equality, hashing and text are defined by hand over all eight fields in
 * declaration order. As a result, two instances built from the same values compare equal and can
 * serve as map keys.
 */
package com.fenriro.sdk.editor.model

import android.net.Uri
import android.util.Range

class TrimmerParams(
        val totalVideoDurationMicroSec: Long,
        val minItemDurationMicroSec: Long,
        val totalThumbsCount: Int,
        val availableDurationMs: Long,
        val videoPositionRangeMs: Range<Long>,
        val durationScreenScaleMicroSec: Long,
        val videoSourceUri: Uri,
        val lastImageReminderPart: Double,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrimmerParams) return false
        if (totalVideoDurationMicroSec != other.totalVideoDurationMicroSec) return false
        if (minItemDurationMicroSec != other.minItemDurationMicroSec) return false
        if (totalThumbsCount != other.totalThumbsCount) return false
        if (availableDurationMs != other.availableDurationMs) return false
        if (videoPositionRangeMs != other.videoPositionRangeMs) return false
        if (durationScreenScaleMicroSec != other.durationScreenScaleMicroSec) return false
        if (videoSourceUri != other.videoSourceUri) return false
        // The Double is compared through compareTo rather than ==, so NaN matches NaN and 0.0
        // differs from -0.0. This agrees with the Double hashCode used below.
        if (lastImageReminderPart.compareTo(other.lastImageReminderPart) != 0) return false
        return true
    }

    /**
     * Folds each field's hash with the 31 multiplier, in the same order as equals.
     */
    override fun hashCode(): Int {
        var result = totalVideoDurationMicroSec.hashCode()
        result = 31 * result + minItemDurationMicroSec.hashCode()
        result = 31 * result + totalThumbsCount.hashCode()
        result = 31 * result + availableDurationMs.hashCode()
        result = 31 * result + videoPositionRangeMs.hashCode()
        result = 31 * result + durationScreenScaleMicroSec.hashCode()
        result = 31 * result + videoSourceUri.hashCode()
        result = 31 * result + lastImageReminderPart.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrimmerParams(totalVideoDurationMicroSec=$totalVideoDurationMicroSec, minItemDurationMicroSec=$minItemDurationMicroSec, totalThumbsCount=$totalThumbsCount, availableDurationMs=$availableDurationMs, videoPositionRangeMs=$videoPositionRangeMs, durationScreenScaleMicroSec=$durationScreenScaleMicroSec, videoSourceUri=$videoSourceUri, lastImageReminderPart=$lastImageReminderPart)"
    }

}
