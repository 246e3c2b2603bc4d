/*
 * Serves AR effects entirely from the local data source. Download and fetch are answered from
 * stored data without network calls. Clearing the cache resets the store to the effects bundled as
 * assets.
 */
package com.fenriro.sdk.effects.repository

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.effects.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class InternalArEffectsRepository(
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val ioDispatcher: CoroutineDispatcher
) : EffectsRepository {

    override fun getEffects(): LiveData<Result<List<ArEffect>>> =
        localDataSource.getEffects()

    /**
     * Looks the effect up by name only, so the argument's other fields do not affect the result.
     */
    override suspend fun downloadEffect(effect: ArEffect): Result<ArEffect> =
        localDataSource.getEffectsByName(effect.name)

    override suspend fun fetchEffects(): Result<List<ArEffect>> =
        localDataSource.getEffectsList()

    /**
     * Both asset loads start as children of this scope on ioDispatcher and run while the deletion
     * proceeds. If a load throws, await rethrows it and saveEffects is never reached.
     */
    override suspend fun clearCache() = withContext(ioDispatcher) {

        // Load mask effects and lut effects in parallel
        val maskEffects = async { assetEffectsProvider.loadMaskEffects() }
        val lutEffects = async { assetEffectsProvider.loadLutsEffects() }

        localDataSource.deleteInitialEffects()

        // Store the loaded mask effects followed by the lut effects
        localDataSource.saveEffects(maskEffects.await() + lutEffects.await())
    }
}
