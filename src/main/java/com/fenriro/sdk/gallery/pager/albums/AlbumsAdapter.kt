/*
 * Shows albums in a RecyclerView, where each submitted list is diffed with the shared callback.
 * Rows are inflated from the album item layout. Binding fills in the title and the item count,
 * loads the cover through the injected ImageLoader and reports taps back to the caller with the
 * bound item.
 */
package com.fenriro.sdk.gallery.pager.albums

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.resources3.DrawableResources
import com.fenriro.sdk.resources3.LayoutIds
import com.fenriro.sdk.resources3.StringIds
import com.fenriro.sdk.resources3.ViewIds
import com.fenriro.sdk.gallery.model.CollectionItem
import kotlinx.android.extensions.LayoutContainer

class AlbumsAdapter(
    private val imageLoader: ImageLoader,
    private val onAlbumClickedCallback: (CollectionItem) -> Unit
) : ListAdapter<CollectionItem, AlbumsAdapter.AlbumViewHolder>(callback) {

    init {
        // Without stable ids, rows are matched by position and by the diff results, not by
        // getItemId.
        setHasStableIds(false)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        getItem(position)?.also { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val layoutInflater = parent.context.layoutInflater
        val view = layoutInflater.inflate(LayoutIds.item_album, parent, false)
        return AlbumViewHolder(view)
    }

    /**
     * Inner class, so every holder can reach the adapter's imageLoader and click callback.
     */
    inner class AlbumViewHolder(view: View) :
        RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun bind(item: CollectionItem) {
            with(containerView) {
                // Only an empty title falls back to the untitled string; a title of spaces is
                // shown as it is.
                val albumName = item.title.takeUnless { it.isEmpty() } ?: context.getString(StringIds.gallery_album_untitled)
                findViewById<TextView>(ViewIds.albumItemTitleView).text = albumName
                findViewById<TextView>(ViewIds.albumItemImagesCountView).text = formatImagesCount(item)
                // A new listener replaces the old one on every bind, so a recycled row reports the
                // item it now shows.
                setOnClickListener {
                    onAlbumClickedCallback.invoke(item)
                }
            }

            val coverUri = item.thumbnailSourceUri
            val coverView = containerView.findViewById<ImageView>(ViewIds.albumItemThumbnailView)
            // The error placeholder drawable is passed as the placeholder while the cover loads.
            imageLoader.loadImage(coverView, coverUri, placeholderId = DrawableResources.bg_image_placeholder_error)
        }

        private fun formatImagesCount(item: CollectionItem): String {
            // The count is shown as a plain number, e.g. 12 becomes "12".
            return item.itemsCount.toString()
        }
    }
}
