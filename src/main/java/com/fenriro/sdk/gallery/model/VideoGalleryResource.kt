/*
 * Holds a video's size, speed, play window and rotation for both GalleryResource and MediaInfo,
 * which declares the playback fields overridden here.
 */
package com.fenriro.sdk.gallery.model

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaInfo

/**
 * playToMs defaults to durationMs, so a 5000 ms video starts with a 0 to 5000 window covering the
 * whole clip.
 */
data class VideoGalleryResource(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override var album: String = "Others",
    val height: Int,
    val width: Int,
    override val mimeType: String,
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val validationResult: FileStatus?,
    override val type: PickerSource = PickerSource.GALLERY
) : GalleryResource(), MediaInfo {
    /**
     * Mirrors durationMs.
     */
    override val duration: Long
        get() = durationMs
}
