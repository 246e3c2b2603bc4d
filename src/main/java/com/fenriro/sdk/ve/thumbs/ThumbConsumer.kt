/*
 * Receives thumbnail metadata, thumbnail buffers and errors; errors are ignored by default.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

internal interface ThumbConsumer {
    fun onMetaReady(result: ThumbCollector.ResultVideoThumbsMeta)

    fun onThumbsReady(thumbs: Map<ParcelUuid, List<Bitmap?>>)

    fun onError(error: Throwable) { /* NOP */ }
}
