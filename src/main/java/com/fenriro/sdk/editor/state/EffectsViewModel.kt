/*
 * Mirrors three kinds of session effects into a StateFlowHolder: visual object effects go to
 * primaryItems, music effects to secondaryItems and timed effects to thirdItems. Visual and timed
 * effects come from the same object effects load and are told apart by type. Each update method
 * writes its list to the session directory, then reloads only its own flow from disk, so the flows
 * show what was stored rather than what was passed in.
 */
package com.fenriro.sdk.editor.state

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.session.SessionTask
import com.fenriro.sdk.editor.model.MusicEffectParams
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.veui.data.SessionJsonSerializer

internal class EffectsViewModel(sessionParamsProvider: CacheDirectoryProvider) :
    SessionTask<StateFlowHolder>(sessionParamsProvider) {

    val state = StateFlowHolder()

    /**
     * Fills all three flows once at construction; state is declared above, so it already exists
     * here.
     */
    init {
        onExecute()
    }

    override fun onExecute() {
        state.primaryItems.value = SessionJsonSerializer
            .loadAllObjectEffects(getSessionDirectory())
            .filterIsInstance<VisualEffectParams>()

        state.secondaryItems.value = SessionJsonSerializer.loadMusicEffects(getSessionDirectory())

        state.thirdItems.value = SessionJsonSerializer
            .loadAllObjectEffects(getSessionDirectory())
            .filterIsInstance<TimedEffectParams>()
    }

    fun updateObjectEffects(objectEffects: Iterable<VisualEffectParams>) {
        SessionJsonSerializer.saveObjectEffects(
            getSessionDirectory(),
            objectEffects
        )
        state.primaryItems.value = SessionJsonSerializer
            .loadAllObjectEffects(getSessionDirectory())
            .filterIsInstance<VisualEffectParams>()
    }

    fun updateTimedEffects(timedEffects: Iterable<TimedEffectParams>) {
        SessionJsonSerializer.saveTimedEffects(
            getSessionDirectory(),
            timedEffects
        )
        // Timed effects are read back through the shared object effects load and then kept by
        // type.
        state.thirdItems.value = SessionJsonSerializer
            .loadAllObjectEffects(getSessionDirectory())
            .filterIsInstance<TimedEffectParams>()
    }

    fun updateMusicEffects(musicEffects: Iterable<MusicEffectParams>) {
        SessionJsonSerializer.saveMusicEffects(
            getSessionDirectory(),
            musicEffects
        )
        state.secondaryItems.value = SessionJsonSerializer.loadMusicEffects(getSessionDirectory())
    }

    /**
     * Reads the saved file on each call instead of using the value cached in secondaryItems.
     */
    fun currentMusicEffects(): List<MusicEffectParams> {
        return SessionJsonSerializer.loadMusicEffects(getSessionDirectory())
    }

    /**
     * Writes an empty list for each kind through its update method, which also refreshes that
     * flow, then reloads all three flows.
     */
    fun reset() {
        updateObjectEffects(emptyList())
        updateMusicEffects(emptyList())
        updateTimedEffects(emptyList())
        onExecute()
    }
}
