package com.fenriro.sdk.core.extensions

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val dayMillis = TimeUnit.DAYS.toMillis(1)
private val timeZoneOffset = TimeZone.getDefault().rawOffset

/**
 * Shifts both times by the zone's raw offset, then compares whole day numbers counted from the
 * epoch.
 */
fun Date.isSameDay(toDate: Date): Boolean {
    return (time + timeZoneOffset) / dayMillis ==
            (toDate.time + timeZoneOffset) / dayMillis
}
