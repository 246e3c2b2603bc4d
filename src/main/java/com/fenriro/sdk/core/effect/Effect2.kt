package com.fenriro.sdk.core.effect

import android.net.Uri

/**
 * Simple wrapper that contains all required for effect information and view
 *
 * @param typeId Type id of the effect
 * @param path Path of the effect, may be empty
 * @param effectUri Uri of the effect, can be empty
 * @param previewUri Uri of the preview
 * @param colorRes Color id
 * @param colorInt Color value
 */
class Effect2(
    val title: String,
    val typeId: Int,
    val path: String = "",
    val effectUri: Uri = Uri.EMPTY,
    val previewUri: Uri? = null,
    val provider: Provider<*>? = null,
    val colorRes: Int? = null,
    val colorInt: Int? = null,
    var downloading: Boolean = false
) {
    /**
     * Compares every constructor property, including the mutable downloading flag; flipping it
     * after insertion into a HashSet or use as a map key makes the entry unfindable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Effect2) return false
        if (title != other.title) return false
        if (typeId != other.typeId) return false
        if (path != other.path) return false
        if (effectUri != other.effectUri) return false
        if (previewUri != other.previewUri) return false
        if (provider != other.provider) return false
        if (colorRes != other.colorRes) return false
        if (colorInt != other.colorInt) return false
        if (downloading != other.downloading) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + typeId.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + effectUri.hashCode()
        // Null optional fields contribute 0 to the hash, matching the null handling in equals.
        result = 31 * result + (previewUri?.hashCode() ?: 0)
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + (colorRes?.hashCode() ?: 0)
        result = 31 * result + (colorInt?.hashCode() ?: 0)
        result = 31 * result + (if (downloading) 1 else 0)
        return result
    }

    /**
     * Prints as Effect rather than Effect2, and labels downloading as isDownloading.
     */
    override fun toString(): String {
        return "Effect(title=$title, typeId=$typeId, path=$path, effectUri=$effectUri, previewUri=$previewUri" +
                ", provider=$provider" +
                ", colorRes=$colorRes, colorInt=$colorInt, isDownloading=$downloading)"
    }
}
