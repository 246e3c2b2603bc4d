/*
 * Describes the video part of an edit: an ordered list of source clips and a list of transition
 * names. Each clip has a source URI, a from and to position, a duration, a rotation and a picker
 * source. Both classes compare and hash all their fields, and VideoParams delegates to the lists,
 * whose equality checks size, order and each element's equals, so two edits with the same clips in
 * a different order are unequal.
 */
package com.fenriro.sdk.editor.model

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.media.PickerSource

class VideoParams(
    sources: List<VideoSourceParams>,
    transitions: List<String>
) {
    val sources: List<VideoSourceParams> = sources
    val transitions: List<String> = transitions

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoParams) return false

        // List equality calls VideoSourceParams.equals pairwise, so changing the nested class's
        // field set changes whether whole VideoParams match.
        if (sources != other.sources) return false
        if (transitions != other.transitions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sources.hashCode()
        result = 31 * result + transitions.hashCode()
        return result
    }

    override fun toString(): String {
        return "SerializableVideoParams(sources=${sources}, transitions=${transitions})"
    }

    /**
     * Declared without inner, so it holds no reference to a VideoParams and can be built on its
     * own.
     */
    class VideoSourceParams(
        sourceUri: Uri,
        fromPositionMs: Long,
        toPositionMs: Long,
        durationMs: Long,
        rotation: Rotation,
        type: PickerSource
    ) {
        val sourceUri: Uri = sourceUri
        val fromPositionMs: Long = fromPositionMs
        val toPositionMs: Long = toPositionMs
        val durationMs: Long = durationMs
        val rotation: Rotation = rotation
        val type: PickerSource = type

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is VideoSourceParams) return false

            if (sourceUri != o.sourceUri) return false
            if (fromPositionMs != o.fromPositionMs) return false
            if (toPositionMs != o.toPositionMs) return false
            if (durationMs != o.durationMs) return false
            if (rotation != o.rotation) return false
            if (type != o.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = sourceUri.hashCode()
            result = 31 * result + fromPositionMs.hashCode()
            result = 31 * result + toPositionMs.hashCode()
            result = 31 * result + durationMs.hashCode()
            result = 31 * result + rotation.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "SerializableVideoSourceParams(sourceUri=${sourceUri}, " +
                    "fromPositionMs=$fromPositionMs, " +
                    "toPositionMs=$toPositionMs, durationMs=$durationMs, " +
                    "rotation=${rotation}, type=${type})"
        }
    }
}
