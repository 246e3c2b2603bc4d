/*
 * Wraps the effect DAO so suspending calls run on the injected I/O dispatcher and reads return
 * Result values. The observed list is always Success. Single and full-list lookups log exceptions
 * and turn them into Error, while deletes and inserts let exceptions reach the caller.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.effects.repository.EffectsException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class EffectsLocalDataSource(
    private val effectDao: EffectDao,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Each emitted list is wrapped as Success, so observers of this stream never see an Error.
     */
    fun getEffects(): LiveData<Result<List<ArEffect>>> =
        effectDao.observeEffects().map {
            Result.Success(it)
        }

    suspend fun deleteEffect(effect: ArEffect) = withContext(ioDispatcher) {
        effectDao.deleteEffect(effect)
    }

    suspend fun deleteInitialEffects() = withContext(ioDispatcher) {
        effectDao.clearEffects()
    }

    suspend fun getEffectsByName(effectName: String): Result<ArEffect> =
        withContext(ioDispatcher) {
            try {
                val effect = effectDao.getEffectByName(effectName)
                // A missing name is not an exception: a null row becomes Error with a new
                // EffectsException, separate from the logged query failure below.
                return@withContext if (effect != null) {
                    Result.Success(effect)
                } else {
                    Result.Error(EffectsException())
                }
            } catch (e: Exception) {
                Log.w("EffectsLocalDataSource", e)
                return@withContext Result.Error(e)
            }
        }

    suspend fun saveEffects(effects: List<ArEffect>) = withContext(ioDispatcher) {
        effectDao.insertEffects(effects)
    }

    suspend fun saveEffect(effect: ArEffect) = withContext(ioDispatcher) {
        effectDao.insertEffect(effect)
    }

    /**
     * This is a one-shot snapshot rather than a stream, and whatever the DAO returns, including an
     * empty list, comes back as Success.
     */
    suspend fun getEffectsList(): Result<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            return@withContext Result.Success(effectDao.getAllEffects())
        } catch (e: Exception) {
            Log.w("EffectsLocalDataSource", e)
            return@withContext Result.Error(e)
        }
    }
}
