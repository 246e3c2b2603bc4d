/*
 * Splits milliseconds into whole seconds and a tenths digit for the hands-free timeline string.
 * For example, 2350 ms passes 2 and 3, because 350 / 100 truncates to 3.
 */
package com.fenriro.sdk.camera.domain

import android.content.Context
import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.core.data.DurationFormat
import java.util.Locale

class HandsFreeTimelineFormatter (private val context: Context): DurationFormat {

    override fun format(millis: Long, locale: Locale): String {
        val seconds = millis / 1000
        val milliseconds = (millis % 1000 / 100)
        return  context.getString(Strings.hands_free_timeline_duration_formater,seconds,milliseconds)
    }
}
