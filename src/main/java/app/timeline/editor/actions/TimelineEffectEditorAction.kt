/*
 * Parcelable base class for timeline actions, identified by a title, a position and a layer.
 * Equality needs the same runtime class and all three ints equal, and the hash mixes them with 31.
 */
package app.timeline.editor.actions

import android.os.Parcelable

abstract class TimelineEffectEditorAction(
    val title: Int,
    val position: Int,
    val layer: Int
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because javaClass is compared first, two different subclasses with equal fields stay
        // unequal.
        if (javaClass != other?.javaClass) return false

        other as TimelineEffectEditorAction

        if (title != other.title) return false
        if (position != other.position) return false
        if (layer != other.layer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title
        result = 31 * result + position
        result = 31 * result + layer
        return result
    }
}
