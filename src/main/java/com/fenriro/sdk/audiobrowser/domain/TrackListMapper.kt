/*
 * Turns a track status response into a BrowserResult of generation tasks. Data takes precedence
 * over an error when both are present. An error becomes an ApiException passed through the
 * injected factory, and a response with neither gives UnknownError.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.TrackStatus
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse

internal class TrackListMapper(
    private val apiExceptionParser: SourceFactory
) : Fetcher<TrackStatusResponse, List<GenerateTrackTask>> {

    override fun fetch(params: TrackStatusResponse): BrowserResult<List<GenerateTrackTask>> {
        return when {
            params.data != null -> {
                BrowserResult.Data(
                    params.data.tasks.map {
                        // Each task's numeric status code is converted with TrackStatus.fromCode,
                        // while taskId and url pass through unchanged.
                        GenerateTrackTask(it.taskId, TrackStatus.fromCode(it.statusCode), it.url)
                    }
                )
            }
            params.error != null -> {
                BrowserResult.Failure(
                    apiExceptionParser.create(
                        ApiException(params.error.code, params.error.text)
                    )
                )
            }
            else -> {
                BrowserResult.Failure(AudioBrowserError.UnknownError())
            }
        }
    }
}
