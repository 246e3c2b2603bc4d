package com.fenriro.sdk.editor.model

import android.os.ParcelUuid
import com.fenriro.sdk.effect.track.TrackInfo
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.SpeedEffect
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effects.timeline.VisualEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.applySpeedEffects
import java.util.Stack
import java.util.UUID

/**
 * Holds speed and visual effect stacks plus a track item list. Each change to the stacks or the
 * list notifies the matching listener, when one is set.
 */
class EffectStackManager : TimelineEditor {
    private val state = EffectStacks()
    private val effectList: MutableList<TrackInfo> = mutableListOf()
    private var playbackSpeed = 1f
    private var effectsListener: ((List<TrackInfo>) -> Unit)? = null
    private var stateListener: ((EffectStacks) -> Unit)? = null

    // Re-applies the current speed effects to every music effect in the item list
    private fun updateVeuiEffects() {
        // Only EditorMusicEffect items pass the filter, so any other item type is left out of the
        // rewritten list.
        val list = getItems()
            .filterIsInstance<EditorMusicEffect>()
            .map { applySpeedEffects(it, state.speedStack) }
        setItems(list)
    }

    private fun filterByType(
        stack: Stack<out TimedEffect<*>>, type: Int
    ): Stack<TimedEffect<*>> {
        // A new Stack keeps the original push order, so changing the returned stack never changes
        // the state.
        val result = Stack<TimedEffect<*>>()
        stack.forEach { effect ->
            if (effect.drawable.type == type) result.push(effect)
        }
        return result
    }

    override val undoStack: Stack<TimedEffect<*>>
        get() = filterByType(state.visualStack, 1)

    override val redoStack: Stack<TimedEffect<*>>
        get() = filterByType(state.speedStack, 3)

    override val selectedTracks: Stack<TimedEffect<*>>
        get() = filterByType(state.visualStack, 4)

    override val removedTracks: Stack<TimedEffect<*>>
        get() {
            // Types are appended in the order 7, then 2, then 6, so the top of the result is the
            // last type 6 effect, if any.
            val result = Stack<TimedEffect<*>>()
            result.addAll(filterByType(state.visualStack, 7))
            result.addAll(filterByType(state.visualStack, 2))
            result.addAll(filterByType(state.visualStack, 6))
            return result
        }

    override fun isLockedOrPlaying(): Boolean {
        return state.visualStack.any {
            val type = it.drawable.type
            (type == 7 || type == 2)
        }
    }

    override fun isPlaying(): Boolean {
        return state.visualStack.any { it.drawable.type == 2 }
    }

    /**
     * The state listener fires only when this check passes.
     */
    override fun isEnabled(): Boolean {
        if (state.containsDefaultTypeEffect()) {
            stateListener?.invoke(state)
            return true
        }
        return false
    }

    override fun isLocked(): Boolean {
        return state.visualStack.any { it.drawable.type == 7 }
    }

    override fun isSeeking(): Boolean {
        return state.speedStack.isNotEmpty()
    }

    override fun isPaused(): Boolean {
        // Any stored value other than exactly 1f counts, for example 0.5f.
        return getProgress() != 1f
    }

    override fun getProgress(): Float {
        return playbackSpeed
    }

    override fun isDragging(): Boolean {
        return state.visualStack.any { it.drawable.type == 1 }
    }

    override fun getState(): EffectStacks {
        return state
    }

    override fun getTrackById(uuid: UUID): TimedEffect<*>? {
        return state.findByUuid(uuid)
    }

    override fun isSelecting(): Boolean {
        return state.visualStack.any { it.drawable.type == 4 }
    }

    override fun addTrack(effect: TimedEffect<*>) {
        if (effect.drawable.type == 0) {
            state.containsDefaultTypeEffect()
        }
        // Effects that are neither SpeedEffect nor VisualEffect are not stored, but the state
        // listener still fires.
        when (effect) {
            is SpeedEffect -> {
                state.speedStack.push(effect)
                // A speed change alters music timing, so music items are recomputed right after
                // the push.
                updateVeuiEffects()
            }
            is VisualEffect -> {
                state.visualStack.push(effect)
            }
        }

        stateListener?.invoke(state)
    }

    override fun containsTrack(effect: TimedEffect<*>): Boolean {
        // A match is pushed again, so the stacks then hold the same id twice. An effect that is
        // not found is never added.
        val contains = state.visualStack.any { it.id == effect.id }
            || state.speedStack.any { it.id == effect.id }
        if(contains){
            addTrack(effect)
        }
        return contains
    }

    override fun getItems(): List<TrackInfo> {
        return effectList
    }

    override fun setItems(value: List<TrackInfo>) {
        effectList.clear()
        effectList.addAll(value)
        effectsListener?.invoke(effectList)
    }

    override fun hasTrack(uuid: UUID): Boolean {
        // Music items are recomputed only when the found effect is a SpeedEffect.
        val isTrackedType = state.findByUuid(uuid) is SpeedEffect
        return if (state.containsUuid(uuid)) {
            if (isTrackedType) {
                updateVeuiEffects()
            }
            stateListener?.invoke(state)
            true
        } else
            false
    }

    override fun containsUuid(uuid: ParcelUuid): Boolean {
        // Removes every matching item. The listener fires only if at least one item was removed.
        return effectList.removeAll { it.uuid == uuid}.also {
            if (it) {
                effectsListener?.invoke(effectList)
            }
        }
    }

    override fun addItem(effect: TrackInfo) {
        // Replacing the first match in place keeps its position in the list. Otherwise the item is
        // appended.
        val index = effectList.indexOfFirst { it.uuid == effect.uuid }
        if (index != -1) {
            effectList[index] = effect
        } else {
            effectList.add(effect)
        }
        effectsListener?.invoke(effectList)
    }

    override fun hasChanges(): Boolean {
        return state.visualStack.any { it.drawable.type == 0 }
    }

    override fun isReady(): Boolean {
        return state.visualStack.any { it.drawable.type == 6 }
    }

    override fun setVolume(volume: Float) {
        playbackSpeed = volume
    }

    override fun addTracks(effects: List<TimedEffect<*>>) {
        val effects = effects.onEach {
           when (it) {
               is SpeedEffect -> state.speedStack.push(it)
               is VisualEffect -> state.visualStack.push(it)
               else -> {}
           }
        }
        // Music items are recomputed once per batch, not once per speed effect.
        if (effects.any { it is SpeedEffect}){
            updateVeuiEffects()
        }
        stateListener?.invoke(state)
    }

    override fun setListener(callback: (EffectStacks) -> Unit) {
        stateListener = null
        stateListener = callback
    }

    override fun setItemsListener(callback: (List<TrackInfo>) -> Unit) {
        effectsListener = null
        effectsListener = callback
    }

    override fun reset() {
        // The stacks are cleared before setItems, so the items listener sees an empty list before
        // the state listener fires.
        setVolume(1f)
        state.clear()
        setItems(emptyList())
        stateListener?.invoke(state)
    }
}
