package com.fenriro.sdk.core.data

import java.util.Locale
import kotlin.math.ceil

class DurationFormatter : DurationFormat {

    override fun format(durationInMilliseconds: Long, locale: Locale): String {
        // Example: 3,725,600 ms gives hours 1, minutes 2, seconds 5.6 rounded up to 6, so
        // "1:02:06". With 499 ms or less left over, the seconds are truncated.
        val durationInSec = durationInMilliseconds / 1000
        val durationInMinutes = durationInSec / 60
        val remainingHours = durationInMinutes / 60 % 24
        val remainingMinutes = durationInMinutes % 60
        val remainingMillis = durationInMilliseconds % 1000
        var remainingSeconds = durationInMilliseconds / 1000F % 60

        if (remainingMillis >= 500) {
            remainingSeconds = ceil(remainingSeconds)
        }

        // Hours are shown only when non-zero, so 65,400 ms formats as "1:05".
        return if (remainingHours != 0L) String.format(
            locale,
            "%d:%02d:%02d",
            remainingHours,
            remainingMinutes,
            remainingSeconds.toLong()
        ) else String.format(locale, "%d:%02d", remainingMinutes, remainingSeconds.toLong())
    }
}
