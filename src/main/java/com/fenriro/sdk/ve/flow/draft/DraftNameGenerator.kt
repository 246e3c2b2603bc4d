/*
 * Builds a draft name from the "dd-MM" creation date, adding "(n)" when other drafts were created
 * on the same day.
 */
package com.fenriro.sdk.ve.flow.draft

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.extensions.isSameDay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DraftNameGenerator : DurationFormatter {
    companion object {
        private const val DATE_FORMAT = "dd-MM"
    }

    private val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())

    override fun format(allDrafts: List<Draft>, timestamp: Long): String {
        val creationDate = Date(timestamp)
        var baseName = dateFormat.format(creationDate)

        // Counts earlier drafts on the same day: with two already on 05-03, the name is
        // "05-03(3)"; with none, just "05-03".
        val isoRegex = allDrafts
            .filter { Date(it.creationTimestampMs).isSameDay(creationDate) }
            .size

        if (isoRegex != 0) {
            baseName += "(${isoRegex + 1})"
        }

        return baseName
    }
}
