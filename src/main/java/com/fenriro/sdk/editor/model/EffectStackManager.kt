/*
 * Keeps visual and speed effects in one EffectStacks, a separate mutable list of TrackInfo items,
 * and a float that getProgress returns. Queries filter one of the two stacks by drawable.type into
 * fresh Stack copies. Adding or removing a SpeedEffect rewrites every EditorMusicEffect item
 * through updateVeuiEffects, which goes through setItems and so fires the items listener. Stack
 * changes fire stateListener and item changes fire effectsListener, each holding at most one
 * callback.
 */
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

class EffectStackManager : TimelineEditor {
    /**
     * Returned as is by getState, so callers share and can change these stacks.
     */
    private val state = EffectStacks()
    /**
     * getItems hands out this same list, so a caller's reference sees every later clear, add or
     * replace.
     */
    private val effectList: MutableList<TrackInfo> = mutableListOf()
    /**
     * Written only by setVolume and reset and read by getProgress; isPaused is true whenever it is
     * not exactly 1f.
     */
    private var playbackSpeed = 1f
    private var effectsListener: ((List<TrackInfo>) -> Unit)? = null
    private var stateListener: ((EffectStacks) -> Unit)? = null

    // Re-applies the current speed effects to every music effect in the item list
    private fun updateVeuiEffects() {
        // Only EditorMusicEffect items are rewritten; any other item type is kept as it is.
        val list = getItems()
            .map { if (it is EditorMusicEffect) it.applySpeedEffects(state.getSpeedStack()) else it }
        setItems(list)
    }

    /**
     * Copies matches in the stack's own order, bottom to top, and leaves the source unchanged;
     * e.g. [a(1), b(4), c(1)] with type 1 gives [a, c] with c on top.
     */
    private fun filterByType(
        stack: Stack<out TimedEffect<*>>, type: Int
    ): Stack<TimedEffect<*>> {
        val result = Stack<TimedEffect<*>>()
        stack.forEach { effect ->
            if (effect.drawable.type == type) result.push(effect)
        }
        return result
    }

    override fun getUndoStack(): Stack<TimedEffect<*>> = filterByType(state.getVisualStack(), 1)

    override fun getRedoStack(): Stack<TimedEffect<*>> = filterByType(state.getSpeedStack(), 3)

    override fun getSelectedTracks(): Stack<TimedEffect<*>> = filterByType(state.getVisualStack(), 4)

    /**
     * Groups are appended one after another, so the result holds every type 7 effect, then type 2,
     * then type 6, regardless of push order.
     */
    override fun getRemovedTracks(): Stack<TimedEffect<*>> {
        val result = Stack<TimedEffect<*>>()
        result.addAll(filterByType(state.getVisualStack(), 7))
        result.addAll(filterByType(state.getVisualStack(), 2))
        result.addAll(filterByType(state.getVisualStack(), 6))
        return result
    }

    override fun isEmpty2(): Boolean {
        return state.getVisualStack().any {
            val type = it.drawable.type
            (type == 7 || type == 2)
        }
    }

    override fun isPlaying(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 2 }
    }

    override fun isMuted(): Boolean {
        // A true result also notifies stateListener, so this query can trigger a listener
        // callback.
        if (state.containsDefaultTypeEffect()) {
            stateListener?.invoke(state)
            return true
        }
        return false
    }

    override fun isLocked(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 7 }
    }

    override fun isSeeking(): Boolean {
        return state.getSpeedStack().isNotEmpty()
    }

    override fun isPaused(): Boolean {
        // The comparison is exact; after setVolume(0.5f) this returns true, and after reset it
        // returns false.
        return getProgress() != 1f
    }

    override fun getProgress(): Float {
        return playbackSpeed
    }

    override fun isDragging(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 1 }
    }

    override fun getState(): EffectStacks {
        return state
    }

    override fun getTrackById(uuid: UUID): TimedEffect<*>? {
        return state.findByUuid(uuid)
    }

    override fun isSelecting(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 4 }
    }

    /**
     * An effect that is neither SpeedEffect nor VisualEffect is not stored, yet stateListener
     * still fires.
     */
    override fun addTrack(effect: TimedEffect<*>) {
        if (effect.drawable.type == 0) {
            state.containsDefaultTypeEffect()
        }
        when (effect) {
            is SpeedEffect -> {
                state.getSpeedStack().push(effect)
                updateVeuiEffects()
            }
            is VisualEffect -> {
                state.getVisualStack().push(effect)
            }
        }

        stateListener?.invoke(state)
    }

    override fun containsTrack(effect: TimedEffect<*>): Boolean {
        // A match is taken out and pushed again, so an effect changed in place is stored once and
        // reported anew. An effect that is not found is never added.
        val contains = state.containsUuid(effect.uuid)
        if(contains){
            addTrack(effect)
        }
        return contains
    }

    override fun getItems(): List<TrackInfo> {
        return effectList
    }

    /**
     * Clears and refills the same list rather than swapping it, keeping earlier getItems
     * references current.
     */
    override fun setItems(value: List<TrackInfo>) {
        effectList.clear()
        effectList.addAll(value)
        effectsListener?.invoke(effectList)
    }

    override fun hasTrack(uuid: UUID): Boolean = state.findByUuid(uuid) != null

    override fun removeTrack(uuid: UUID) {
        // The type is read before the containment check; listeners fire only when the uuid is
        // present in the stacks.
        val isTrackedType = state.findByUuid(uuid) is SpeedEffect
        if (state.containsUuid(uuid)) {
            if (isTrackedType) {
                updateVeuiEffects()
            }
            stateListener?.invoke(state)
        }
    }

    override fun removeTrack(track: TimedEffect<*>) {
        // Only this instance leaves the stacks; the listeners fire only when it was there.
        val removed = when (track) {
            is VisualEffect -> state.getVisualStack().remove(track)
            is SpeedEffect -> state.getSpeedStack().remove(track)
            else -> false
        }
        if (removed) {
            if (track is SpeedEffect) {
                updateVeuiEffects()
            }
            stateListener?.invoke(state)
        }
    }

    /**
     * Drops every item with this uuid and reports whether any went; the items listener fires only
     * in that case.
     */
    override fun containsUuid(uuid: ParcelUuid): Boolean {
        return effectList.removeAll { it.uuid == uuid}.also {
            if (it) {
                effectsListener?.invoke(effectList)
            }
        }
    }

    /**
     * Only the first item with a matching uuid is replaced, keeping its position; otherwise the
     * item goes at the end.
     */
    override fun addItem(effect: TrackInfo) {
        val index = effectList.indexOfFirst { it.uuid == effect.uuid }
        if (index != -1) {
            effectList[index] = effect
        } else {
            effectList.add(effect)
        }
        effectsListener?.invoke(effectList)
    }

    override fun hasChanges(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 0 }
    }

    override fun isReady(): Boolean {
        return state.getVisualStack().any { it.drawable.type == 6 }
    }

    override fun setVolume(volume: Float) {
        playbackSpeed = volume
    }

    /**
     * Music items are rewritten once for the whole batch, however many speed effects it holds; the
     * state listener fires even for an empty list.
     */
    override fun addTracks(effects: List<TimedEffect<*>>) {
        val effects = effects.onEach {
           when (it) {
               is SpeedEffect -> state.getSpeedStack().push(it)
               is VisualEffect -> state.getVisualStack().push(it)
               else -> {}
           }
        }
        if (effects.any { it is SpeedEffect}){
            updateVeuiEffects()
        }
        stateListener?.invoke(state)
    }

    /**
     * Only one state callback is kept, so a second call drops the first.
     */
    override fun setListener(callback: (EffectStacks) -> Unit) {
        stateListener = null
        stateListener = callback
    }

    override fun setItemsListener(callback: (List<TrackInfo>) -> Unit) {
        effectsListener = null
        effectsListener = callback
    }

    /**
     * Order: speed back to 1f, stacks cleared, items listener fires with an empty list, then the
     * state listener.
     */
    override fun reset() {
        setVolume(1f)
        state.clear()
        setItems(emptyList())
        stateListener?.invoke(state)
    }
}
