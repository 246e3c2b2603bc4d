package com.fenriro.sdk.export

import android.os.Bundle
import android.os.Parcelable
import com.fenriro.sdk.config.VideoInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Gives the host back the data it passed with the export request, under [KEY_EXPORT_DATA].
 */
class DefaultExportInteractor : ResultSource {

    override fun requestResults(token: Parcelable?, uris: List<VideoInfo>): Deferred<Bundle> {
        return CompletableDeferred(Bundle().apply {
            if (token != null) putParcelable(KEY_EXPORT_DATA, token)
        })
    }

    companion object {
        const val KEY_EXPORT_DATA = "additionalExportData"
    }
}
