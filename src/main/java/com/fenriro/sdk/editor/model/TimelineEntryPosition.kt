/*
 * A colored timeline span with movable ends; equality and hashing follow the ends' current values.
 */
package com.fenriro.sdk.editor.model

data class TimelineEntryPosition(var startPosition: Float, var endPosition: Float, val colorInt: Int) {
    override fun toString(): String {
        return "TimeLineEntryPosition(startPosition=$startPosition, endPosition=$endPosition, colorInt=$colorInt)"
    }
}
