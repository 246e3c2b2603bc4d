package com.fenriro.sdk.core.data

import java.util.Locale

/**
 * Turns a duration in milliseconds into display text.
 */
interface DurationFormat {
    fun format(durationInMilliseconds: Long, locale: Locale = Locale.getDefault()): String
}
