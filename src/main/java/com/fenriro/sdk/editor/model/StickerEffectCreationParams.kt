/*
 * Carries what is needed to create a sticker effect: the GIF byte buffer, a target size in pixels,
 * and the sticker's hi-res URL, title and id. fromView rebuilds it from a view tagged with a
 * GifDrawable and a StickerParams, returning null if either tag is missing.
 */
package com.fenriro.sdk.editor.model

import android.view.View
import com.fenriro.sdk.editor.R
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.nio.ByteBuffer
import kotlin.math.roundToInt

data class StickerEffectCreationParams(
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val hiResUrl: String,
    val title: String,
    val id: String
) {
    companion object {
        fun fromView(view: View): StickerEffectCreationParams? {
            // When the view's context has no resources, the default size below falls back to 0.
            val resources = view.context?.resources

            // extract resource to calc final view size
            val rawStickerResource = resources?.run {
                getDimensionPixelSize(R.dimen.editor_sticker_default_size)
            } ?: 0

            // The as? casts make a missing tag, or one holding another type, yield null rather
            // than throw.
            val resourceView = view.getTag(R.id.tag_editor_sticker_resource) as? GifDrawable

            return if (resourceView != null) {
                val stickerData =
                    view.getTag(R.id.tag_editor_sticker_data) as? StickerParams

                if (stickerData != null) {
                    // keep the GIF aspect ratio for the default sticker width
                    val finalStickerHeight = (rawStickerResource /
                        (resourceView.intrinsicWidth.toDouble() / resourceView.intrinsicHeight)).roundToInt()
                    // Example: a default size of 300 px and a 200×100 GIF give a ratio of 2.0 and
                    // a height of 150, so the result is 300×150. The hiResUrl field is filled from
                    // the sticker's originalUrl.
                    StickerEffectCreationParams(
                        resourceView.buffer,
                        rawStickerResource,
                        finalStickerHeight,
                        stickerData.originalUrl,
                        stickerData.title,
                        stickerData.id
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
