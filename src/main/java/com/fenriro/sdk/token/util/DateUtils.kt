package com.fenriro.sdk.token.util

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val dayMillis = TimeUnit.DAYS.toMillis(1)
/**
 * Read once at load; later time zone changes are ignored.
 */
private val zoneOffset = TimeZone.getDefault().rawOffset // in milliseconds

/** Check date is same day. */
fun Date.isSameDay(toDate: Date): Boolean {
    // At UTC+3, 22:00 UTC counts as 01:00 of the next day.
    val time1 = time + zoneOffset
    val time2 = toDate.time + zoneOffset

    // integer division by the day length drops the time of day,
    // the zone offset makes days start at local midnight
    return time1 / dayMillis == time2 / dayMillis
}
