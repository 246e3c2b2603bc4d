/*
 * Shows a list of Effect2 items in a RecyclerView and picks the layout and holder from each item's
 * typeId. getItemViewType passes typeId to onCreateViewHolder, which inflates a mask, visual or
 * time layout. Mask layouts get the downloading-aware holder. onBindViewHolder then passes the
 * item at that position to the holder's bind. Both holders push the item into an
 * ActionableEffectView, load its preview through the shared imageLoader and attach the drag
 * listener. ListAdapter keeps the list, so updates go through submitList and are compared with
 * EffectItemCallbacks.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.effect.Effect2
import com.fenriro.sdk.core.effect.isNetworkEffect
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import com.fenriro.sdk.veui.ui.widget.TimelineDragListener

class EffectsAdapter : ListAdapter<Effect2, BaseViewHolder<Effect2>>(
    EffectItemCallbacks.diffCallback
) {
    /**
     * Each holder copies this when it is created, so a listener assigned later reaches only
     * holders created after that.
     */
    var callback: TimelineDragListener? = null
    /**
     * The inner holders read this on every bind; while it is null, no thumbnail is loaded.
     */
    var imageLoader: ImageLoader? = null

    /**
     * Binds effects whose views have no download state, used for view types 2001 and 2002.
     */
    inner class EffectViewHolder(
        view: View,
        private val callback: TimelineDragListener?
    ) : BaseViewHolder<Effect2>(view) {

        private val effectView: ActionableEffectView = view as ActionableEffectView

        override fun bind(data: Effect2) {
            effectView.apply {
                setEffect(data)
                // A load starts only when both a loader and a preview URI exist; if the load
                // fails, the image view shows the error drawable.
                imageLoader?.let { loader ->
                    data.previewUri?.let { previewUri ->
                        val imageView = effectView.findViewById<BorderedImageView>(ViewIds.effectImageView)
                        loader.loadThumbnail(
                            view = imageView,
                            uri = previewUri,
                            imagePlaceholderResId = DrawableIds.bg_effect_placeholder,
                            onError = { imageView.setImageResource(DrawableIds.bg_effect_error) }
                        )
                    }
                }
                this.callback = this@EffectViewHolder.callback
            }
        }
    }

    /**
     * Binds mask effects (type 1001) and also sets the download button and the downloading
     * animation.
     */
    inner class DownloadingEffectViewHolder(
        view: View,
        private val callback: TimelineDragListener?
    ) : BaseViewHolder<Effect2>(view) {

        private val effectView: ActionableEffectView = view as ActionableEffectView

        override fun bind(data: Effect2) {
            effectView.apply {
                setEffect(data)
                imageLoader?.let { loader ->
                    data.previewUri?.let { previewUri ->
                        val imageView = effectView.findViewById<BorderedImageView>(ViewIds.effectImageView)
                        loader.loadThumbnail(
                            view = imageView,
                            uri = previewUri,
                            imagePlaceholderResId = DrawableIds.bg_effect_placeholder,
                            onError = { imageView.setImageResource(DrawableIds.bg_effect_error) }
                        )
                    }
                }
                this.callback = this@DownloadingEffectViewHolder.callback

                // Every branch sets both the button and the animation, because a recycled view may
                // still show the previous effect's state; for example, a finished download cancels
                // the animation and shows the button again.
                if (data.isNetworkEffect()) {
                    findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).visibility =
                        if (data.downloading) View.VISIBLE else View.GONE
                    if (data.downloading) {
                        findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).playAnimation()
                        findViewById<ImageView>(ViewIds.effectDownloadBtn).visibility = View.GONE
                    } else {
                        findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).cancelAnimation()
                        findViewById<ImageView>(ViewIds.effectDownloadBtn).visibility = View.VISIBLE
                    }
                } else {
                    // Effects that are not network effects never show download controls, and the
                    // animation is cancelled in case the recycled view was playing it.
                    findViewById<ImageView>(ViewIds.effectDownloadBtn).visibility = View.GONE
                    findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).visibility =
                        View.GONE
                    findViewById<LottieAnimationView>(ViewIds.downloadingAnimationView).cancelAnimation()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Effect2> {
        val context = parent.context
        // View types: 1001 is a mask effect, 2001 a visual effect, 2002 a time effect
        val view = when (viewType) {
            1001 -> {
                context.layoutInflater.inflate(
                    LayoutIds.item_actionable_mask_effect, parent, false
                )
            }
            2001, 2002 -> {
                context.layoutInflater.inflate(
                    if (viewType == 2002) LayoutIds.item_actionable_time_effect else LayoutIds.item_actionable_visual_effect,
                    parent,
                    false
                )
            }
            else -> {
                throw IllegalArgumentException("Unknown view type")
            }
        }
        // Only mask layouts get the downloading holder; visual and time layouts use the plain one.
        return if (viewType == 1001) {
            DownloadingEffectViewHolder(view, callback)
        } else {
            EffectViewHolder(view, callback)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Effect2>, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Must return 1001, 2001 or 2002, or onCreateViewHolder throws.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).typeId

    fun clearEffects() {
        // The empty list removes every item, and the following notifyDataSetChanged asks the
        // RecyclerView to redraw everything.
        submitList(emptyList())
        notifyDataSetChanged()
    }
}
