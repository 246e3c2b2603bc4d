/*
 * ArEffectsRepositoryProvider calls clearCache and then fetchEffects once on its dispatcher; fetch
 * and download outcomes come back wrapped in Result.
 */
package com.fenriro.sdk.effects.repository

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result

internal interface EffectsRepository {

    fun getEffects(): LiveData<Result<List<ArEffect>>>

    suspend fun downloadEffect(effect: ArEffect): Result<ArEffect>

    suspend fun fetchEffects(): Result<List<ArEffect>>

    suspend fun clearCache()
}
