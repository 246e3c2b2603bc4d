/*
 * Declares the contract for a track timeline editor. It covers adding, replacing and removing
 * tracks by object or UUID, and listeners for effect-stack and item changes. It also exposes the
 * undo, redo, selected and removed track stacks, plus queries for progress, readiness, playback,
 * lock and mute state.
 */
package com.fenriro.sdk.editor.model

import android.os.ParcelUuid
import com.fenriro.sdk.effects.timeline.EffectStacks
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.effect.track.TrackInfo
import java.util.Stack
import java.util.UUID

interface TimelineEditor {
    fun addItem(item: TrackInfo)
    fun setListener(listener: (EffectStacks) -> Unit)
    fun containsUuid(uuid: ParcelUuid): Boolean
    fun containsTrack(track: TimedEffect<*>): Boolean
    fun reset()
    fun setItems(items: List<TrackInfo>)
    fun addTracks(list: List<TimedEffect<*>>)
    fun hasTrack(videoId: UUID): Boolean
    fun addTrack(item: TimedEffect<*>)
    fun removeTrack(uuid: UUID)
    fun removeTrack(track: TimedEffect<*>)
    fun getTrackById(audioId: UUID): TimedEffect<*>?
    fun setVolume(volume: Float)
    fun setItemsListener(listener: (List<TrackInfo>) -> Unit)
    fun isEmpty2(): Boolean
    fun hasChanges(): Boolean
    fun getProgress(): Float
    fun isReady(): Boolean
    fun getSelectedTracks(): Stack<TimedEffect<*>>
    fun getRedoStack(): Stack<TimedEffect<*>>
    fun isPlaying(): Boolean
    fun isPaused(): Boolean
    fun getState(): EffectStacks
    fun getItems(): List<TrackInfo>
    fun isLocked(): Boolean
    fun getUndoStack(): Stack<TimedEffect<*>>
    fun isSeeking(): Boolean
    fun isMuted(): Boolean
    /**
     * Reports unsaved work when any of the five checks is true; the checks run left to right and
     * stop at the first true one.
     */
    fun hasUnsavedChanges(): Boolean {
        return hasChanges()
                || isSeeking()
                || isDragging()
                || isEmpty2()
                || isSelecting()
    }
    fun isDragging(): Boolean
    fun isSelecting(): Boolean
    fun getRemovedTracks(): Stack<TimedEffect<*>>
}
