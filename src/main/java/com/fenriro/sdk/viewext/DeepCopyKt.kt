/*
 * Copies lists and stacks of TimelineEntryPosition one element at a time through each element's
 * copy(), so the result shares no list objects with the source. Small set, array and stack helpers
 * sit alongside.
 */
package com.fenriro.sdk.viewext

import com.fenriro.sdk.editor.model.TimelineEntryPosition
import java.util.ArrayList
import java.util.Stack

internal fun ArrayList<TimelineEntryPosition>.copyFrames(): ArrayList<TimelineEntryPosition> {
    val frames = ArrayList<TimelineEntryPosition>()
    map { origFrame -> frames.add(origFrame.copy()) }
    return frames
}

internal fun List<ArrayList<TimelineEntryPosition>>.copyFrameLists(): List<ArrayList<TimelineEntryPosition>> {
    val framesHistory = ArrayList<ArrayList<TimelineEntryPosition>>()
    map { framesList -> framesHistory.add(framesList.copyFrames()) }
    return framesHistory
}

internal fun Stack<ArrayList<TimelineEntryPosition>>.copyFrameStack(): Stack<ArrayList<TimelineEntryPosition>> {
    // toList keeps bottom-to-top order and toStack adds in that order, so the copy's top matches
    // the source's top.
    return toList().copyFrameLists().toStack()
}

/**
 * In an insertion-ordered set such as LinkedHashSet, this moves an existing element to the end; an
 * absent one is simply added.
 */
internal fun <T> MutableSet<T>.moveToEnd(element: T) {
    remove(element)
    add(element)
}

internal fun <T> Array<T>.appendIf(condition: Boolean, vararg elements: T): Array<T> {
    return if (condition) this + elements else this
}

internal fun <T> List<ArrayList<T>>.toStack() =
    Stack<ArrayList<T>>().apply { addAll(this@toStack) }
