/*
 * Formats a timer length in whole seconds, truncating, so any value under 1000 ms gives the
 * timer-off string. For example, 5999 ms passes 5 to the duration string.
 */
package com.fenriro.sdk.camera.domain

import android.content.Context
import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.core.data.DurationFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class TimerDurationFormatter(private val context: Context) : DurationFormat {

    override fun format(millis: Long, locale: Locale): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return if (seconds == 0L) context.getString(Strings.hands_free_timer_off) else  context.getString(Strings.hands_free_timer_duration_formater,seconds)
    }
}
