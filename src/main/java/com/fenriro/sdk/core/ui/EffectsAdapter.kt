/*
 * Shows CheckableArEffect items in a RecyclerView, diffing submitted lists with diffCallback. Each
 * holder inflates effectLayoutId and stores its item in the view tag on bind. Its click handler
 * reads that tag back, so clicks always act on the item most recently bound. The preview image is
 * resolved to a Uri and loaded through imageLoader. The download animation and button are shown or
 * hidden from the item's download state.
 */
package com.fenriro.sdk.core.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import java.io.File
import kotlinx.android.extensions.LayoutContainer

/**
 * Adapter that creates views for CheckableArEffect items.
 */
class EffectsAdapter(
    @LayoutRes
    private val effectLayoutId: Int
) : ListAdapter<CheckableArEffect, EffectsAdapter.EffectViewHolder>(diffCallback) {

    /**
     * Read on every bind; while null, items with a non-empty icon Uri leave the image view as it
     * was.
     */
    var imageLoader: ImageLoader? = null
    /**
     * Passed to each holder when it is created, so a later change reaches only holders created
     * afterwards.
     */
    var clickListener: OnEffectClickListener? = null

    init {
        setHasStableIds(false)
    }

    override fun getItemId(position: Int) = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        return EffectViewHolder(
            parent.context.layoutInflater.inflate(effectLayoutId, parent, false),
            clickListener
        )
    }

    /**
     * Submitting an empty list lets ListAdapter diff it like any other list, removing all rows.
     */
    fun clearItems() {
        submitList(emptyList())
    }

    /**
     * Returns the typeId of the first item in currentList, or null when the list is empty.
     */
    fun getFirstTypeId() = if (currentList.isEmpty()) {
        null
    } else {
        currentList[0].arEffect.typeId
    }

    inner class EffectViewHolder(
        view: View,
        clickListener: OnEffectClickListener?
    ) : RecyclerView.ViewHolder(view), LayoutContainer {
        /**
         * The root view of effectLayoutId must be a CheckableArEffectView, or this cast throws.
         */
        private val effectView: CheckableArEffectView = view as CheckableArEffectView

        override val containerView: View
            get() = itemView

        init {
            // Effects whose uri is a network URL go to onEffectClickAt with the bound position.
            // Other effects go to onEffectClick unless they are already checked and marked
            // uncheckable, in which case the click is ignored.
            effectView.setOnClickListener {
                (itemView.tag as? CheckableArEffect)?.let { effect ->
                    if (URLUtil.isNetworkUrl(effect.arEffect.uri)) {
                        clickListener?.onEffectClickAt(effect, bindingAdapterPosition)
                    } else if (!(effect.isChecked && effect.isUncheckable)) {
                        clickListener?.onEffectClick(effect)
                    }
                }
            }
        }

        fun bind(item: CheckableArEffect) {
            // Set first so the click handler, which has no other link to the data, sees this item.
            itemView.tag = item

            // A network preview is used as is; otherwise typeId 1000 parses the preview as a Uri
            // string, 1001 turns it into a file Uri, and other types or a null preview give
            // Uri.EMPTY.
            val iconUri = if (URLUtil.isNetworkUrl(item.arEffect.preview)) {
                item.arEffect.preview?.toUri() ?: Uri.EMPTY
            } else {
                item.arEffect.preview?.let {
                    when(item.arEffect.typeId) {
                        1000 -> Uri.parse(it)
                        1001 -> File(it).toUri()
                        else -> Uri.EMPTY
                    }
                } ?: Uri.EMPTY
            }

            // An empty Uri skips loading and shows the normal background resource.
            if (iconUri == Uri.EMPTY) {
                itemView.findViewById<BorderedImageView>(ViewIds.effectImageView)
                    .setImageResource(DrawableResources.bg_effect_normal)
            } else {
                val imageView = itemView.findViewById<BorderedImageView>(ViewIds.effectImageView)
                imageLoader?.let { loader ->
                    // The placeholder shows until the thumbnail arrives, the error image if it fails.
                    imageView.setImageResource(DrawableResources.bg_effect_placeholder)
                    loader.loadThumbnail(
                        view = imageView,
                        uri = iconUri,
                        onError = { imageView.setImageResource(DrawableResources.bg_effect_error) }
                    )
                }
            }

            effectView.apply {
                effect = item
                animateScale()
            }

            // Views are recycled, so every branch sets both the animation and the button and
            // cancels the animation when it should not run.
            if (URLUtil.isNetworkUrl(item.arEffect.uri)) {
                effectView.findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView)
                    .isVisible = item.isDownloading
                if (item.isDownloading) {
                    effectView.findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView)
                        .playAnimation()
                    effectView.findViewById<ImageView>(ViewIds.effectDownloadBtn).isGone = true
                } else {
                    effectView.findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView)
                        .cancelAnimation()
                    effectView.findViewById<ImageView>(ViewIds.effectDownloadBtn).isVisible = true
                }
            } else {
                effectView.findViewById<ImageView>(ViewIds.effectDownloadBtn).isGone = true
                effectView.findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).isGone =
                        true
                effectView.findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView)
                    .cancelAnimation()
            }
        }

    }

    interface OnEffectClickListener {
        fun onEffectClick(effect: CheckableArEffect)
        fun onEffectClickAt(effect: CheckableArEffect, position: Int)
    }
}
