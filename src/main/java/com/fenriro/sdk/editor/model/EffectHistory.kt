/*
 * Tracks edits to an effect stack as the difference between the effects present at construction
 * and a working copy that callers push to and pop from. Construction snapshots the models of the
 * given stack into appliedEffects and seeds pendingEffects with the same entries. Later calls to
 * push and pop change only pendingEffects, so the snapshot stays fixed. getActions then turns the
 * gap between the two into add and remove actions matched by uuid.
 */
package com.fenriro.sdk.editor.model

import com.fenriro.sdk.core.effect.EffectInfo2 as EffectInfo
import com.fenriro.sdk.viewext.containsUuid
import com.fenriro.sdk.viewext.extractModels
import com.fenriro.sdk.effects.timeline.TimedEffect
import java.util.Stack

class EffectHistory(
    currentEffects: Stack<TimedEffect<*>>,
    private val recentDrawTypeId: Int
) {
    private val effects = currentEffects
    private val appliedEffects = effects.extractModels()
    private val pendingEffects = Stack<EffectInfo>().apply { addAll(appliedEffects) }

    /**
     * Returns the very stack passed to the constructor, so changes the caller makes to it show up
     * here.
     */
    fun getCurrentEffects(): Stack<TimedEffect<*>> = effects

    fun getActions(): Stack<ActionEffect> {
        // With nothing applied at the start, every pending effect counts as new; pending [A, B]
        // yields [ADD A, ADD B].
        return if (appliedEffects.isEmpty()) {
            pendingEffects.map { ActionEffect(it, EFFECT_ACTION_ADD) }
                .toCollection(Stack<ActionEffect>())
        } else {
            // Example: applied [A, B] and pending [A, C] give additions [C] and removals [B],
            // returned as [ADD C, REMOVE B], with additions always placed before removals.
            val additionEffects = pendingEffects.filterNot { appliedEffects.containsUuid(it.uuid) } // check by uuid
                .map { ActionEffect(it, EFFECT_ACTION_ADD) }

            val removalEffects = appliedEffects.filterNot { pendingEffects.containsUuid(it.uuid) } // check by uuid
                .map { ActionEffect(it, EFFECT_ACTION_REMOVE) }

            Stack<ActionEffect>().apply {
                addAll(additionEffects)
                addAll(removalEffects)
            }
        }
    }

    fun push(e: EffectInfo, type: Int) {
        // Only effects of the type given at construction are recorded; any other type is dropped
        // with no error.
        if (type == recentDrawTypeId) {
            pendingEffects.push(e)
        }
    }

    fun hasEffectOfType(type: Int): Boolean {
        return pendingEffects.any { it.type == type }
    }

    fun pop(): EffectInfo? {
        // Stack.pop throws EmptyStackException on an empty stack, so this guard hands callers null
        // instead.
        return if (pendingEffects.isEmpty()) {
            null
        } else {
            pendingEffects.pop()
        }
    }

    fun hasPendingEffects(): Boolean {
        return pendingEffects.isNotEmpty()
    }

    /**
     * Check if [appliedEffects] list and [pendingEffects] list have changes
     */
    fun hasChanges(): Boolean {
        return (pendingEffects != appliedEffects)
    }

    data class ActionEffect(val effect: EffectInfo, val type: Int)

    companion object {
        /**
         * Action codes carried in ActionEffect.type, kept separate from the effect type numbers
         * that push compares.
         */
        private const val EFFECT_ACTION_ADD = 10
        private const val EFFECT_ACTION_REMOVE = 11
    }
}
