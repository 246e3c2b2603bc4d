package com.fenriro.sdk.core.media2

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource

/**
 * Describes one picked media item: mime type and Uri, timing, speed, rotation and picker source type.
 */
interface MediaInfo {
    val mimeType: String

    val durationMs: Long

    val rotation: Rotation

    val playFromMs: Long

    val playToMs: Long

    val speed: Float

    val sourceUri: Uri

    val type: PickerSource
}
