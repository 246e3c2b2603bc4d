/*
 * Downloads the effects list and single effect archives from a remote API, returning Result values
 * rather than throwing. getEffectsList maps each listed entry to ArEffect. getEffectData downloads
 * one archive, checks free space in the resource manager's effects directory, then passes the body
 * to writeEffectToMemory, which saves it as a zip, extracts it and deletes the zip. All work runs
 * on the injected IO dispatcher.
 */
package com.fenriro.sdk.effects.remote

import android.os.StatFs
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.arcloud.data.source.model.toArEffect
import com.fenriro.sdk.assets.EffectsResourceManager
import com.fenriro.sdk.effects.repository.EmptyEffectsException
import com.fenriro.sdk.effects.repository.ErrorCodeException
import com.fenriro.sdk.effects.repository.ResponseCodeException
import com.fenriro.sdk.effects.util.FileNameUtils
import com.fenriro.sdk.effects.util.unzip
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class EffectsRemoteDataSource(
    private val effectsApi: EffectsApi,
    private val arEffectsCloudUrl: Lazy<String>,
    private val arEffectsResourceManager: EffectsResourceManager,
    private val ioDispatcher: CoroutineDispatcher
) {
    companion object {
        private const val TAG = "EffectsRemoteDataSource"

        /** Setting that points the effects list at another server (e.g. a stand-in on this machine). */
        const val CLOUD_URL_PROPERTY = "effects.cloud.url"
    }

    suspend fun getEffectsList(): Result<List<ArEffect>> {
        return withContext(ioDispatcher) {
            return@withContext try {
                // The lazy URL is always evaluated first, but a set system property replaces it.
                effectsApi.getRemoteEffects(arEffectsCloudUrl.value.let { System.getProperty(CLOUD_URL_PROPERTY) ?: it }).let {
                    Result.Success(it.effects.map { effect -> effect.toArEffect() })
                }
            } catch (e: Exception) {
                Log.w(TAG, e)
                Result.Error(e)
            }
        }
    }


    /**
     * Request data for specific effect.
     */
    suspend fun getEffectData(effectName: String): Result<String> {
        return withContext(ioDispatcher) {
            return@withContext try {
                val responseBody = effectsApi.downloadEffectsFile(effectName)
                val availableBytes = StatFs(arEffectsResourceManager.effectsDir.path).availableBytes

                // Fail early when the effects dir has less than three times the download size free
                if (responseBody.contentLength() * 3 > availableBytes) {
                    // Caught by the generic Exception handler below, so the caller gets
                    // Result.Error. If the server sends no length, contentLength is -1, the check
                    // fails and the download proceeds.
                    throw EmptyEffectsException()
                } else {
                    writeEffectToMemory(responseBody, FileNameUtils.getFileNameWithoutExtension(effectName))
                }
            } catch (e: HttpException) {
                Log.w(TAG, e)
                val code = e.code()
                // HTTP failures are mapped to domain exceptions: 404 becomes
                // ErrorCodeException(404), 503 becomes ResponseCodeException(503), and 418 keeps
                // the original HttpException.
                val error: Exception = when (code) {
                    in 400..415 -> ErrorCodeException(code)
                    in 500..505 -> ResponseCodeException(code)
                    else -> e
                }
                Result.Error(error)
            } catch (e: Exception) {
                Log.w(TAG, e)
                Result.Error(e)
            }
        }
    }

    private suspend fun writeEffectToMemory(body: ResponseBody, name: String): Result<String> {
        return withContext(ioDispatcher) {
            // The archive is named after the effect without its extension, so "mask.zip" is saved
            // as "<effectsDir>/mask.zip".
            val file = File(arEffectsResourceManager.effectsDir.toString() + "/$name.zip")
            return@withContext try {
                file.writeFileFromStream(body.byteStream())
                // On success, the result carries the extracted location as a string.
                Result.Success(unzip(file).toString())
            } catch (e: Exception) {
                Log.w(TAG, e)
                Result.Error(e)
            } finally {
                // Only the zip is deleted, whether or not extraction worked, so extracted files
                // stay in the effects directory.
                file.delete()
            }
        }
    }

    /**
     * Both streams are closed by use, even when the copy throws.
     */
    private suspend fun File.writeFileFromStream(inputStream: InputStream): Unit = withContext(ioDispatcher) {
        inputStream.use { input ->
            FileOutputStream(this@writeFileFromStream)
                .use { output ->
                    input.copyTo(output)
                }
        }
    }
}
