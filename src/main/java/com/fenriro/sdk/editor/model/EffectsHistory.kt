/*
 * Builds colored timeline spans while an effect is held, and keeps snapshots of the span list for
 * undo. startEffect opens a zero-length span, first splitting any span that strictly contains that
 * point. extendEffect then moves that span's end forward, trimming or dropping the spans it runs
 * over. Both methods change the caller's list in place and return it, and currentEffect ties each
 * extend to the latest start.
 */
package com.fenriro.sdk.editor.model

import java.util.Stack

class EffectsHistory {
    /**
     * Each entry is a whole span list, and the top entry is the current state. push stores the
     * list reference itself, so later in-place edits to that list also show in the stored entry.
     */
    var effectsHistoryStack: Stack<ArrayList<TimelineEntryPosition>> = Stack()
    /**
     * This is a placeholder until startEffect runs; it is in no list, so an extendEffect call made
     * before any start only changes this object.
     */
    private var currentEffect:
            TimelineEntryPosition = TimelineEntryPosition(0.0f, 1.0f, -1)

    private fun resolveOverlaps(
        newEffect: TimelineEntryPosition, allEffects: ArrayList<TimelineEntryPosition>
    ): ArrayList<TimelineEntryPosition> {
        // Example: take spans (0.2,0.4) and (0.4,0.6) with a new span of (0.4,0.5). The first span
        // starts before the new one and is kept, while the second has its start moved to 0.5. At
        // most one fully covered span is removed per call, and the loop stops there.
        for (effect in allEffects) {
            // move the start of an overlapped segment to the end of the new effect
            if (newEffect.endPosition > effect.startPosition) {
                if (newEffect.startPosition <= effect.startPosition && effect != newEffect) {
                    effect.startPosition = newEffect.endPosition
                }
            }

            // eliminate an entirely eclipsed segment
            if (newEffect.startPosition <= effect.startPosition && newEffect.endPosition >= effect.endPosition && effect != newEffect) {
                allEffects.remove(effect)
                // can't continue safely now, as the underlying array got changed
                break
            }
        }
        return allEffects
    }

    private fun splitAt(
        position: Float, allEffects: ArrayList<TimelineEntryPosition>
    ) {
        for (effect in allEffects) {
            // if we find a wrapping segment, split it
            if (effect.startPosition < position && effect.endPosition > position) {
                // add two split portions
                allEffects.add(
                    TimelineEntryPosition(
                        effect.startPosition, position, effect.colorInt
                    )
                )
                allEffects.add(
                    TimelineEntryPosition(
                        position, effect.endPosition, effect.colorInt
                    )
                )
                allEffects.remove(effect)
                // bail, because we just modified state, and if we continue looping, we get desynced...
                break
            }
        }
    }

    fun startEffect(position: Float, colorInt: Int, allEffects: ArrayList<TimelineEntryPosition>): ArrayList<TimelineEntryPosition> {
        currentEffect = TimelineEntryPosition(position, position, colorInt)
        splitAt(position, allEffects)
        allEffects.add(currentEffect)
        return allEffects
    }

    fun extendEffect(position : Float, allEffects: ArrayList<TimelineEntryPosition>): ArrayList<TimelineEntryPosition> {
        if (position > currentEffect.endPosition) {
            currentEffect.endPosition = position
            resolveOverlaps(currentEffect, allEffects)
        }
        return allEffects
    }

    fun pushHistory(allEffects: ArrayList<TimelineEntryPosition>) {
        effectsHistoryStack.push(allEffects)
    }

    fun getCurrentEffects(): ArrayList<TimelineEntryPosition> {
        return if (!effectsHistoryStack.empty()) effectsHistoryStack.peek() else ArrayList()
    }

    /**
     * Pops the latest snapshot and returns the one below it, or an empty list once the stack is
     * empty.
     */
    fun undo(): ArrayList<TimelineEntryPosition> {
        if (!effectsHistoryStack.empty()) effectsHistoryStack.pop()
        return getCurrentEffects()
    }
}
