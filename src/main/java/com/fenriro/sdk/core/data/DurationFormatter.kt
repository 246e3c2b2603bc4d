package com.fenriro.sdk.core.data

import java.util.Locale

class DurationFormatter : DurationFormat {

    override fun format(durationInMilliseconds: Long, locale: Locale): String {
        // Example: 3,725,600 ms gives hours 1, minutes 2, seconds 5.6 rounded up to 6, so
        // "1:02:06". With 499 ms or less left over, the seconds are truncated. Rounding up carries
        // into the minutes, so 59,600 ms gives "1:00".
        val remainingMillis = durationInMilliseconds % 1000
        val durationInSec = durationInMilliseconds / 1000 + if (remainingMillis >= 500) 1 else 0
        val durationInMinutes = durationInSec / 60
        val remainingHours = durationInMinutes / 60 % 24
        val remainingMinutes = durationInMinutes % 60
        val remainingSeconds = durationInSec % 60

        // Hours are shown only when non-zero, so 65,400 ms formats as "1:05".
        return if (remainingHours != 0L) String.format(
            locale,
            "%d:%02d:%02d",
            remainingHours,
            remainingMinutes,
            remainingSeconds
        ) else String.format(locale, "%d:%02d", remainingMinutes, remainingSeconds)
    }
}
