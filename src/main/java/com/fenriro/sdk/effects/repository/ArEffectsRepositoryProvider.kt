package com.fenriro.sdk.effects.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands out the AR effects repository that the camera and the editor share. The bundled LUTs and
 * masks are listed and the effect list is fetched once on the dispatcher when the provider is
 * made, so they are ready when a screen asks.
 */
internal class ArEffectsRepositoryProvider(
    private val repository: EffectsRepository,
    dispatcher: CoroutineDispatcher
) {
    init {
        CoroutineScope(dispatcher).launch {
            repository.clearCache()
            repository.fetchEffects()
        }
    }

    fun provide(): EffectsRepository = repository
}
