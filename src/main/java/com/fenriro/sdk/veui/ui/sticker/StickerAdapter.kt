/*
 * Feeds a RecyclerView with sticker entries, showing a square image cell for each loaded sticker
 * and a progress cell for each loading entry. Cell width is applied only when a view holder is
 * created, so setItemWidth has to run before the list creates its views. On bind, a sticker cell
 * resets its image and tags, then loads the preview. The tags are filled only when the load
 * callback fires. A click hands the clicked view to StickerEffectCreationParams.fromView and
 * forwards any result to onStickerClick.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.StickerEffectCreationParams

internal class StickerAdapter(
    private val imageLoader: ImageLoader,
    private val onStickerClick: (StickerEffectCreationParams) -> Unit
) : ListAdapter<StickerStatus, BaseViewHolder<*>>(diffCallback) {

    /**
     * Side of each square sticker cell, in pixels. It stays 0 until setItemWidth is called.
     */
    private var itemWidth = 0


    /**
     * One listener is shared by every sticker cell and works from the clicked view alone, not from
     * a bound position.
     */
    private val clickListener = View.OnClickListener(::onStickerClicked)

    private fun onStickerClicked(view: View) {
        // When fromView gives null, the click is dropped and onStickerClick is not called.
        StickerEffectCreationParams.fromView(view)?.let { onStickerClick.invoke(it) }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        if (holder is StickerViewHolder) {
            // The cast holds because only Success entries get VIEW_TYPE_ITEM and so a
            // StickerViewHolder. Progress cells are never bound.
            holder.bind((currentList[position] as StickerStatus.Success))
        }
    }

    /**
     * With no else branch, Success and Loading cover every StickerStatus.
     */
    override fun getItemViewType(position: Int) = when (currentList[position]) {
        is StickerStatus.Success -> VIEW_TYPE_ITEM
        is StickerStatus.Loading -> VIEW_TYPE_PROGRESS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val view = parent.context.layoutInflater
                    .inflate(R.layout.item_editor_sticker, parent, false).apply {
                        // Both sides take the current itemWidth. A width set later does not resize
                        // cells that already exist.
                        layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                    } as ImageView

                StickerViewHolder(view)
            }

            VIEW_TYPE_PROGRESS -> {
                val view = parent.context.layoutInflater
                    .inflate(R.layout.item_editor_gif_progress, parent, false)
                ProgressViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type of sticker view holder")
        }
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    inner class StickerViewHolder(view: View) : BaseViewHolder<StickerStatus.Success>(view) {

        override fun bind(data: StickerStatus.Success) {
            val imageView = itemView as ImageView
            // Resetting comes first because a recycled view may still carry the previous sticker's
            // tags and image until the new preview loads.
            imageView.setTag(R.id.tag_editor_sticker_resource, null)
            imageView.setTag(R.id.tag_editor_sticker_data, null)
            imageView.setImageResource(R.drawable.ic_gif_placeholder)
            val uri = Uri.parse(data.sticker.previewUrl)
            // The tags are set only in this callback, so a cell carries sticker data only once its
            // preview resource has arrived.
            imageLoader.loadImageWithCallback(imageView, uri) { resource ->
                imageView.setTag(R.id.tag_editor_sticker_resource, resource)
                imageView.setTag(R.id.tag_editor_sticker_data, data.sticker)
            }
            imageView.setOnClickListener(clickListener)
        }
    }

    class ProgressViewHolder(view: View) : BaseViewHolder<Nothing>(view) {
        override fun bind(data: Nothing) {
            // do nothing
        }
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_PROGRESS = 3
    }
}
