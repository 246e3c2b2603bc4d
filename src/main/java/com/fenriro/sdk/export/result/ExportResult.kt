package com.fenriro.sdk.export.result

import com.fenriro.sdk.core.analytics.Marker
import com.fenriro.sdk.config.VideoInfo

/**
 * Sealed, so handlers can match exhaustively; ExportFinished is the only result subtype.
 */
sealed class ExportResult : Marker {

    /**
     * Emitted when exporting is finished
     * @param info the information about the exported videos
     * @param exportSuccess whether the export succeeded
     */
    data class ExportFinished(
        val info: List<VideoInfo>,
        val exportSuccess: Boolean
    ) : ExportResult()


}
