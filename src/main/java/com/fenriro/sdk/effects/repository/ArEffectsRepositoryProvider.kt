package com.fenriro.sdk.effects.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands out the AR effects repository that the camera and the editor share. The effect list is
 * fetched once on the dispatcher when the provider is made, so it is ready when a screen asks.
 */
internal class ArEffectsRepositoryProvider(
    private val repository: EffectsRepository,
    dispatcher: CoroutineDispatcher
) {
    init {
        CoroutineScope(dispatcher).launch { repository.fetchEffects() }
    }

    fun provide(): EffectsRepository = repository
}
