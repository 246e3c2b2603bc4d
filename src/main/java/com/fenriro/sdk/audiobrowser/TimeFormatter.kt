/*
 * Formats a millisecond duration as zero-padded clock text, adding an hours field only when the
 * hours value is nonzero.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.core.data.DurationFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class TimeFormatter : DurationFormat {

    override fun format(ms: Long, locale: Locale): String {
        val hours = TimeUnit.MILLISECONDS.toHours(ms) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        // Example: 3,725,000 ms gives 01:02:05, while 125,000 ms gives 02:05.
        return if (hours != 0L) {
            String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds)
        } else String.format(locale, "%02d:%02d", minutes, seconds)
    }
}
