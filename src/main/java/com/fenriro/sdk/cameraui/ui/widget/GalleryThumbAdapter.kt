/*
 * Shows CheckableSimpleGalleryResource items as thumbnails in a RecyclerView, using
 * GalleryItemDiff so list updates can tell unchanged, moved and changed items apart.
 * onCreateViewHolder inflates one thumb layout per holder, and onBindViewHolder hands the current
 * item to ThumbViewHolder.bind. bind fills the duration label, shows a throbber while the
 * thumbnail loads, and stores the item in the container's tag. The click listener, set once in the
 * holder's init, reads that tag and either passes the item to onSelectItemCallback or, after a
 * failed thumbnail load, shows a snackbar instead.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.source.VideoMediaSource
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.uikit.extensions.getLayoutInflater
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.core.uikit.extensions.showSnackbar
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.ThrobberView
import com.fenriro.sdk.resources.Drawables
import com.fenriro.sdk.resources.LayoutIds
import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.resources.ViewIds
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource

/**
 * Gallery adapter.
 *
 * @property imageLoader image loader instance to load media content. If
 * the value is null, no thumbnail is loaded
 * @property durationFormatter a formatter for video duration
 * @property onSelectItemCallback unit function to select an item
 */
class GalleryThumbAdapter(
    private val imageLoader: ImageLoader?,
    private val durationFormatter: DurationFormat?,
    private val onSelectItemCallback: (CheckableSimpleGalleryResource) -> Unit
) : ListAdapter<CheckableSimpleGalleryResource, GalleryThumbAdapter.ThumbViewHolder>(GalleryItemDiff.diffCallback) {

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        // getItem reads from the list last submitted to the ListAdapter, so position must be an
        // index into that list.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = parent.context.getLayoutInflater().inflate(LayoutIds.item_simple_gallery_thumb, parent, false)

        return ThumbViewHolder(view)
    }

    /**
     * The holder is inner so its click handler can reach the adapter's onSelectItemCallback.
     */
    inner class ThumbViewHolder(view: View) : BaseViewHolder<CheckableSimpleGalleryResource>(view) {
        /**
         * Starts true so clicks work before any load result. bind resets it, and only the
         * current load's callbacks update it.
         */
        private var thumbLoaded = true

        /**
         * Counts bind calls on this holder. Each thumbnail load captures the value current at its
         * start, and its callbacks act only if no later bind has happened. This keeps a slow load
         * for a recycled holder's old item from changing the throbber or thumbLoaded of the new
         * item.
         */
        private var bindGeneration = 0

        init {
            // The listener is set once per holder and reads the item from the tag written at the
            // end of bind, so one listener serves every item the holder shows. A click before the
            // first bind finds no tag and does nothing.
            containerView.setOnClick {
                (containerView.tag as? CheckableSimpleGalleryResource)?.let { item ->
                    if (thumbLoaded) {
                        // The callback is skipped only when the item is both checked and
                        // uncheckable. In every other combination the item is passed to it.
                        if (!item.checked || !item.uncheckable) {
                            onSelectItemCallback(item)
                        }
                    } else {
                        containerView.showSnackbar(Strings.background_effect_invalid_file)
                    }
                }
            }
        }

        override fun bind(data: CheckableSimpleGalleryResource) {

            val thumbView = containerView.findViewById<CheckableThumbView>(ViewIds.checkableThumbView)

            val mediaData = data.data

            val durationView = thumbView.findViewById<TextView>(ViewIds.durationView)
            if (mediaData is VideoMediaSource) {
                // With no durationFormatter the text is set to null.
                durationView.text = durationFormatter?.format(mediaData.duration)
            }
            durationView.visibility = if (mediaData is VideoMediaSource) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // show throbber until thumb image loaded
            val imageView = thumbView.findViewById<BorderedImageView>(ViewIds.thumbImageView)
            containerView.findViewById<ThrobberView>(ViewIds.checkableThumbTrobber).visibility = View.VISIBLE
            // Reset so a failed load for the previous item does not block clicks on this one.
            thumbLoaded = true
            val generation = ++bindGeneration

            imageLoader?.loadThumbnail(
                imageView,
                uri = mediaData.sourceUri,
                imagePlaceholderResId = Drawables.bg_image_placeholder_error,
                onLoaded = {
                    if (generation == bindGeneration) {
                        thumbLoaded = true
                        containerView.findViewById<ThrobberView>(ViewIds.checkableThumbTrobber).visibility = View.GONE
                    }
                },
                onError = {
                    if (generation == bindGeneration) {
                        thumbLoaded = false
                        containerView.findViewById<ThrobberView>(ViewIds.checkableThumbTrobber).visibility = View.GONE
                    }
                }
            )
            thumbView.setResource(data)
            thumbView.animateScale()

            containerView.tag = data
        }

    }
}
