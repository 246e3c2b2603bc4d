/*
 * Maps a track-generation response to a GenerateTrackTask or a failure. Data is checked before
 * error, and UnknownError is returned when both are missing.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatus

internal class TrackResponseMapper(private val apiExceptionParser: SourceFactory) :
    Fetcher<RequestTrackResponse, GenerateTrackTask> {
    override fun fetch(params: RequestTrackResponse): BrowserResult<GenerateTrackTask> {
        return if (params.data != null) {
            // Only the first task is read, so data must hold at least one; first() throws on an
            // empty list. Its status code becomes a TrackStatus via fromCode.
            val task = params.data.tasks.first()
            BrowserResult.Data(GenerateTrackTask(task.taskId, TrackStatus.fromCode(task.statusCode), task.url))
        } else if (params.error != null) {
            val apiException = ApiException(text = params.error.text, code = params.error.code)
            val mappedError = apiExceptionParser.create(apiException)
            BrowserResult.Failure(mappedError)
        } else {
            BrowserResult.Failure(AudioBrowserError.UnknownError())
        }
    }
}
