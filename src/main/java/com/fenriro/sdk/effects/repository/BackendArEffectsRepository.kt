/*
 * Keeps the local AR effects store in step with the backend, downloads single effects and resets
 * the store to the bundled effects. Callers read effects as LiveData from the local source, while
 * fetchEffects pulls the remote list, merges it with cached entries by name and eTag, saves the
 * result and then reads the stored list back. Effects removed on the backend lose their files
 * through removeEffectDir. clearCache and removeEffectDir do their work on the injected IO
 * dispatcher.
 */
package com.fenriro.sdk.effects.repository

import android.util.Log
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.assets.PreviewPaths
import com.fenriro.sdk.effects.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.File

internal class BackendArEffectsRepository(
    private val remoteDataSource: EffectsRemoteDataSource,
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val effectsPreviewManager: PreviewPaths,
    private val ioDispatcher: CoroutineDispatcher,
) : EffectsRepository {

    override fun getEffects(): LiveData<Result<List<ArEffect>>> = localDataSource.getEffects()

    override suspend fun downloadEffect(effect: ArEffect): Result<ArEffect> {
        val downloadResult = remoteDataSource.getEffectData(effect.uri)
        return if (downloadResult is Result.Success) {
            // The downloaded location replaces the effect's uri, and the preview path is derived
            // from that same location.
            val downloadEffect = effect.copy(
                uri = downloadResult.data,
                preview = effectsPreviewManager.getPreviewPath(downloadResult.data)
            )
            localDataSource.saveEffect(downloadEffect)
            Result.Success(downloadEffect)
        } else {
            // Any result that is not a success is handed back as the error, and nothing is saved.
            downloadResult as Result.Error
        }
    }

    override suspend fun fetchEffects(): Result<List<ArEffect>> {
        try {
            when (val remoteEffectsResult = remoteDataSource.getEffectsList()) {
                is Result.Success -> {
                    val cachedEffectsResult = localDataSource.getEffectsList()
                    if (cachedEffectsResult is Result.Success) {
                        // The remote list is the base, and cached entries only replace remote ones
                        // of the same name.
                        val mergedEffectsList = remoteEffectsResult.data.toMutableList()

                        for (cachedEffect in cachedEffectsResult.data) {
                            // Cached effects without an eTag are appended as they are, with no
                            // lookup by name.
                            if (cachedEffect.eTag == null) {
                                mergedEffectsList.add(cachedEffect)
                                continue
                            }

                            // Only the first remote entry with the same name is matched.
                            val cachedEffectSameNameIndex =
                                mergedEffectsList.indexOfFirst { it.name == cachedEffect.name }

                            // Cached effects that are missing from the remote list lose their files
                            if (cachedEffectSameNameIndex == -1) {
                                removeEffectDir(cachedEffect)
                            } else if (mergedEffectsList[cachedEffectSameNameIndex].eTag == cachedEffect.eTag
                                && mergedEffectsList[cachedEffectSameNameIndex].arType != cachedEffect.arType
                            ) {
                                // With the same eTag but a different arType, the cached entry is
                                // kept with the remote arType. For example, a cached "x" with eTag
                                // e1 and arType A, against remote "x" with e1 and B, becomes the
                                // cached "x" with B.
                                mergedEffectsList[cachedEffectSameNameIndex] = cachedEffect.copy(
                                    arType = mergedEffectsList[cachedEffectSameNameIndex].arType
                                )
                            } else if (mergedEffectsList[cachedEffectSameNameIndex].eTag == cachedEffect.eTag) {
                                // With the same eTag, the cached entry wins. With a different
                                // eTag, the remote entry stays and the cached files are left on
                                // disk.
                                mergedEffectsList[cachedEffectSameNameIndex] = cachedEffect
                            }
                        }

                        localDataSource.saveEffects(mergedEffectsList)
                    } else {
                        // When the cached list cannot be read, nothing is saved and that failure
                        // is returned.
                        return cachedEffectsResult
                    }
                }
                else -> {
                    return remoteEffectsResult
                }
            }

        } catch (e: Exception) {
            // Exceptions from either source, or from saving, become a Result.Error.
            Log.w("BackendEffectsRepo", e)
            return Result.Error(e)
        }
        // Returns a fresh read of the store, not the merged list.
        return localDataSource.getEffectsList()
    }

    override suspend fun clearCache() = withContext(ioDispatcher) {
        // Both asset loads start at once and are awaited only after the initial effects are
        // deleted.
        val maskEffects = async {
            assetEffectsProvider.loadMaskEffects()
        }
        val lutsEffects = async {
            assetEffectsProvider.loadLutsEffects()
        }

        localDataSource.deleteInitialEffects()

        localDataSource.saveEffects(maskEffects.await() + lutsEffects.await())
    }

    private suspend fun removeEffectDir(effect: ArEffect) = withContext(ioDispatcher) {
        val effectDir = File(effect.uri)
        if (effectDir.exists()) {
            // The record is deleted only when the directory is already gone or fully deleted.
            if (effectDir.deleteRecursively()) {
                localDataSource.deleteEffect(effect)
            }
        } else {
            localDataSource.deleteEffect(effect)
        }
    }
}
