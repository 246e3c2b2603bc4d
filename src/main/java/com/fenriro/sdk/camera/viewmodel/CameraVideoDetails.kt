/*
 * Describes one recorded camera segment as MediaInfo. Duration and speed are required; the Uri
 * defaults to Uri.EMPTY, the play range to the whole clip and the source to CAMERA. equals,
 * hashCode and toString cover all eight properties, so two instances with equal values compare
 * equal.
 */
package com.fenriro.sdk.camera.viewmodel

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.core.media2.MediaInfo

class CameraVideoDetails(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri = Uri.EMPTY,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val type: PickerSource = PickerSource.CAMERA
) : MediaInfo {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CameraVideoDetails) return false

        if (durationMs != other.durationMs) return false
        // Speed is compared with compareTo instead of !=, which matches the Float hashCode used
        // below.
        if (speed.compareTo(other.speed) != 0) return false
        if (sourceUri != other.sourceUri) return false
        if (mimeType != other.mimeType) return false
        if (playFromMs != other.playFromMs) return false
        if (playToMs != other.playToMs) return false
        if (rotation != other.rotation) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields that equals compares, in the same order, with the multiplier 31.
        var result = durationMs.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + sourceUri.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + playFromMs.hashCode()
        result = 31 * result + playToMs.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraVideoDetails(durationMs=$durationMs, speed=$speed, sourceUri=$sourceUri, mimeType=$mimeType, " +
                "playFromMs=$playFromMs, playToMs=$playToMs, rotation=$rotation, type=$type)"
    }
}
