package com.fenriro.sdk.editor.state

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.session.SessionTask
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.aspect.AspectRatioRepository
import com.fenriro.sdk.veui.data.aspect.AspectSettings

internal class AspectViewModel(
    sessionParamsProvider: CacheDirectoryProvider,
    private val aspectsProvider: AspectRatioRepository
) : SessionTask<AspectStateFlows>(sessionParamsProvider) {

    /**
     * Starts from the repository default so the flow holds a value before the session is read.
     */
    val state = AspectStateFlows(aspectsProvider.provide().default)

    init {
        onExecute()
    }

    override fun onExecute() {
        // Falls back to the repository default when the session has no stored aspect.
        state.aspectSettingsFlow.value =
            SessionJsonSerializer.loadAspect(getSessionDirectory()) ?: aspectsProvider.provide().default
        loadNames()
    }

    fun updateAspectSettings(settings: AspectSettings?) {
        // Re-reads after saving, and when nothing is stored the flow shows the repository default.
        SessionJsonSerializer.saveAspect(getSessionDirectory(), settings)
        state.aspectSettingsFlow.value =
            SessionJsonSerializer.loadAspect(getSessionDirectory()) ?: aspectsProvider
                .provide()
                .default
    }

    private fun loadNames() {
        // Empty list when the session has no trimmer data.
        state.namesFlow.value =
            SessionJsonSerializer.loadTrimmer(getSessionDirectory())?.transitions
                ?: emptyList()
    }
}
