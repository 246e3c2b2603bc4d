/*
 * Maps each gallery mode to the media types it shows and to a plurals resource for its
 * selection-count text. EMPTY has no media types and resource 0, so buildSelectionText returns an
 * empty string for it.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.gallery.R

enum class GalleryMode(val mediaTypes: ArrayList<MediaType>, private val selectionPluralRes: Int) {
    VIDEO(
        arrayListOf(MediaType.Video),
        R.plurals.gallery_selection_count_description_video
    ),
    IMAGE(
        arrayListOf(MediaType.Image),
        R.plurals.gallery_selection_count_description_image
    ),
    MIX(
        arrayListOf(MediaType.Image, MediaType.Video),
        R.plurals.gallery_selection_count_description_mix
    ),
    EMPTY(
        arrayListOf(),
        0
    );

    fun buildSelectionText(context: Context, amount: Int): String {
        return if (selectionPluralRes == 0) {
            ""
        } else {
            // The quantity text chosen for amount is used as a format pattern, and the same amount
            // is substituted into it.
            String.format(
                context.resources.getQuantityText(
                    selectionPluralRes,
                    amount
                ).toString(), amount
            )
        }
    }
}
