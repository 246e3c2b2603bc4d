package com.fenriro.sdk.ve.thumbs

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation

/**
 * The order of videoRequestParams fixes the order of the meta entries and the thumb buffers.
 */
data class ThumbRequestParams constructor(
    val config: ThumbsConfig,
    val videoRequestParams: List<ThumbVideoRequestParams>
) {

    /**
     * @property fillEntireScreen Fill available screen space (if not - screen will be filled by only part of videoDuration)
     *           Change micro sec thumbnail step value, threshold will be videoDuration > maxTotalDurationMs
     */
    data class ThumbsConfig constructor(
        val width: Int,
        val height: Int,
        val numPerScreen: Double,
        val maxTotalDurationMs: Long,
        val fillEntireScreen: Boolean = true
    )

    /**
     * Duration is videoTimeRangeMs.last - first, in milliseconds.
     */
    data class ThumbVideoRequestParams(
        val uuid: ParcelUuid,
        val uri: Uri,
        val videoTimeRangeMs: LongRange,
        val rotation: Rotation = Rotation.ROTATION_0
    )
}
