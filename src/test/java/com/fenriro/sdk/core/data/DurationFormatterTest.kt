/*
 * Checks that durations round to whole seconds before formatting. For example, 3599500 ms is
 * 3599.5 s, which rounds to 3600 and prints as 1:00:00.
 */
package com.fenriro.sdk.core.data

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class DurationFormatterTest {

    private val formatter = DurationFormatter()

    @Test
    fun roundsToTheNearestSecondAndCarriesIntoMinutesAndHours() {
        assertEquals("0:05", formatter.format(5_499, Locale.US))
        assertEquals("1:00", formatter.format(59_600, Locale.US))
        assertEquals("1:02:06", formatter.format(3_725_600, Locale.US))
        assertEquals("1:00:00", formatter.format(3_599_500, Locale.US))
    }
}
