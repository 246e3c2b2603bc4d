package com.fenriro.sdk.core.extensions

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val dayMillis = TimeUnit.DAYS.toMillis(1)

/**
 * Shifts both times by the zone's offset at each time, daylight saving included, then compares
 * whole day numbers counted from the epoch.
 */
fun Date.isSameDay(toDate: Date): Boolean {
    val zone = TimeZone.getDefault()
    return (time + zone.getOffset(time)) / dayMillis ==
            (toDate.time + zone.getOffset(toDate.time)) / dayMillis
}
