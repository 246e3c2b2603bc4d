package com.fenriro.sdk.export

import android.os.Bundle

/**
 * Export task result
 */
sealed class ExportResult {

    /**
     * Export tasks exported with success
     *
     * @param videoList - video files
     * @param exportBundle - exported bundle info
     * @param preview - exported preview
     */
    data class Success(
        val videoList: List<ExportedVideo>,
        val exportBundle: Bundle,
        val preview: ExportResult3
    ) : ExportResult()

    /**
     * Export tasks exported with Failure
     *
     * @property exportedTaskException from exported tasks
     */
    data class Failure(val exportedTaskException: Throwable?) : ExportResult()
}
