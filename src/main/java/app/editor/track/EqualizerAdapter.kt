/*
 * Shows equalizer effect items in a list, diffed through EffectDiff. Each holder stores its bound
 * item in the view tag, so one shared click listener reads the item back and hands it to the
 * callback, unless the item is already checked and uncheckable. Binding draws the preview
 * thumbnail, a border for checked items, and a throbber in place of the title for the Enabled
 * item.
 */
package app.editor.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.editor.R
import app.editor.timeline.state.EffectSelection
import app.editor.timeline.state.EqualizerEffectItem
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.widget.CheckableEffectView
import com.fenriro.sdk.core.ui.widget.ThrobberView
import com.fenriro.sdk.core.ui.BaseViewHolder

class EqualizerAdapter(
    private val imageLoader: ImageLoader,
    private val onCheckedEffectCallback: (EqualizerEffectItem) -> Unit,
) : ListAdapter<EqualizerEffectItem, EqualizerAdapter.EffectViewHolder>(EffectDiff.diffCallback) {

    private val itemClickListener = View.OnClickListener(::onItemClicked)

    private fun onItemClicked(view: View) {
        // Views not yet bound carry no item tag and are ignored.
        val effect = view.tag as? EqualizerEffectItem
        effect ?: return

        val checkableEffect = effect.checkableEffect
        if (checkableEffect.isChecked && checkableEffect.isUncheckable) {
            // It makes no sense to check already checked uncheckable effect
            return
        }

        onCheckedEffectCallback(effect)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        val item = currentList[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder =
        EffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_equalizer_effect, parent, false))

    inner class EffectViewHolder(view: View) : BaseViewHolder<EqualizerEffectItem>(view) {

        init {
            containerView.setOnClickListener(itemClickListener)
        }

        override fun bind(data: EqualizerEffectItem) {
            // The Enabled entry is treated as rendering, so it shows the throbber and hides its
            // title.
            val isRendering = (data.selection == EffectSelection.Enabled)
            val effectView = containerView.findViewById<CheckableEffectView>(R.id.equalizerItemEffectView)
            effectView.setEffect(data.checkableEffect)

            // Without a preview URI, the image is filled with light gray instead of loading a
            // thumbnail.
            data.checkableEffect.effect.previewUri?.let { previewUri ->
                imageLoader.loadThumbnail(
                    effectView.getEffectImage(),
                    previewUri,
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error
                )
            } ?: effectView.getEffectImage().setImageResource(R.color.lightGray)

            effectView.getEffectImage().drawBorder = data.checkableEffect.isChecked
            effectView.animateScale()

            effectView.setTitleVisible(!isRendering)

            val throbberView = containerView.findViewById<ThrobberView>(R.id.equalizerItemThrobber)
            throbberView.visibility = if (isRendering) View.VISIBLE else View.GONE

            // The tag is set on every bind, so a recycled holder reports its current item on click
            // rather than its previous one.
            containerView.tag = data
        }
    }
}
