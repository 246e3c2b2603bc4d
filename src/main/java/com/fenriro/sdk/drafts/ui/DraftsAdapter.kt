/*
 * Shows drafts as a diffed grid of thumbnails with names. Each holder sets up two throttled click
 * listeners once, when it is created. These listeners read the draft to act on from the item
 * view's tag, which bind rewrites, so a recycled holder reports the draft it currently shows.
 * Thumbnail taps go to onItemClicked and options taps go to onOptionsClicked.
 */
package com.fenriro.sdk.drafts.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.drafts.R
import com.fenriro.sdk.gallery.ui.widget.RoundedImageView

internal class DraftsAdapter(
    private val imageLoader: ImageLoader,
    private val onItemClicked: (Draft) -> Unit,
    private val onOptionsClicked: (Draft) -> Unit
) : ListAdapter<Draft, BaseViewHolder<Draft>>(DraftDiffCallbacks.diffCallback) {

    /**
     * Stable ids let the RecyclerView keep views tied to drafts across list changes, and getItemId
     * supplies them.
     */
    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The creation timestamp is also the diff identity, so ids and diffing agree; a null item
        // maps to NO_ID.
        return getItem(position)?.creationTimestampMs ?: RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Draft>, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Draft> {
        return DraftViewHolder(parent.context.layoutInflater.inflate(R.layout.item_draft, parent, false))
    }

    private inner class DraftViewHolder(view: View) : BaseViewHolder<Draft>(view) {

        init {
            // The bound draft is kept in the item view's tag
            view.findViewById<RoundedImageView>(R.id.draftItemThumbnailImage).setThrottledClickListener {
                // Before the first bind the tag is null, so the click is ignored.
                itemView.tag
                    ?.takeIf { it is Draft }
                    ?.let { onItemClicked(it as Draft) }
            }
            view.findViewById<TextView>(R.id.draftOptionsButton).setThrottledClickListener {
                itemView.tag
                    ?.takeIf { it is Draft }
                    ?.let { onOptionsClicked(it as Draft) }
            }
        }

        override fun bind(data: Draft) {
            imageLoader.loadThumbnail(
                itemView.findViewById(R.id.draftItemThumbnailImage),
                data.preview.uri,
                imagePlaceholderResId = R.drawable.bg_image_placeholder_error
            )
            // The preview's rotation angle is applied in degrees to the whole image view.
            itemView.findViewById<RoundedImageView>(R.id.draftItemThumbnailImage).rotation = data.preview.rotation.angle.toFloat()
            itemView.findViewById<TextView>(R.id.draftNameText).text = data.name
            // The click listeners above read this tag, so it must follow the currently bound
            // draft.
            itemView.tag = data
        }
    }
}
