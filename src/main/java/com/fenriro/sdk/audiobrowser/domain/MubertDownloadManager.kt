/*
 * Downloads a remote music file into the draft storage directory and reports the outcome as a
 * BrowserResult. The target file is named before any network work, then the body is fetched and
 * copied on the IO dispatcher. Every failure deletes that file, so no partial download is left
 * behind. Network loss, HTTP errors and other exceptions map to different AudioBrowserError
 * values, while cancellation is rethrown.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.UriDownloader
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.MubertClient
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.network.NetworkUnavailableException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File

internal class MubertDownloadManager(
    private val mubertApiService: MubertClient,
    private val draftManager: DraftRepository,
    private val exceptionParser: SourceFactory
) : UriDownloader {

    private companion object {
        const val TAG = "MubertDownloadManager"
    }

    override suspend fun download(remoteUri: Uri, fileName: String): BrowserResult<Uri> {
        // Takes the text after the last dot of the last path segment, so song.mp3 gives mp3; a
        // segment with no dot is used whole.
        val extension = remoteUri.lastPathSegment?.substringAfterLast('.')
        val outputFile =
            File(
                draftManager.createStorage(null).storageDirectory,
                "$fileName.$extension"
            )
        return withContext(Dispatchers.IO) {
            try {
                delay(500)
                val responseBody = mubertApiService.mubertApi.fetchRaw(remoteUri.toString())
                if (!outputFile.exists()) {
                    outputFile.createNewFile()
                }

                FileCopier.copyToFile(responseBody.byteStream(), outputFile.absolutePath)
                BrowserResult.Data(outputFile.toUri())
            } catch (e: NetworkUnavailableException) {
                Log.e(TAG, "Error while downloading music track: ${e.message}")
                outputFile.delete()
                BrowserResult.Failure(AudioBrowserError.ConnectionError())
            } catch (e: HttpException) {
                Log.e(TAG, "Error while downloading music track: ${e.message}")
                outputFile.delete()
                // The HTTP status text and code go through exceptionParser, so the resulting error
                // type depends on the server's status code.
                val mappedError = exceptionParser.create(ApiException(text = e.message(), code = e.code()))
                BrowserResult.Failure(mappedError)
            } catch (e: CancellationException) {
                outputFile.delete()
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error while downloading music track: ${e.message}")
                outputFile.delete()
                BrowserResult.Failure(AudioBrowserError.UnknownError())
            }
        }
    }
}
