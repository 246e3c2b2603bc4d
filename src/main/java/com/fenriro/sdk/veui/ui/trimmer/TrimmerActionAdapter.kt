/*
 * Shows trimmer actions as icon-and-label buttons and forwards taps to onActionClicked. After a
 * tap is accepted, further taps are dropped for 300 ms. All holders share one listener and one
 * clickEnabled flag, so the pause covers the whole list, not just the button that was tapped. The
 * listener finds the action through the view tag that bind sets.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.postDelayed
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.editor.model.TrimmerAction

class TrimmerActionAdapter(
    private val onActionClicked: (TrimmerAction) -> Unit
) : ListAdapter<TrimmerAction, BaseViewHolder<TrimmerAction>>(TrimmerActionDiff.DIFF_CALLBACK) {

    /**
     * This flag is shared by every button. It is cleared on an accepted tap and set again by a
     * delayed post on the view's handler.
     */
    private var clickEnabled = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TrimmerAction> {
        return TrimmerActionViewHolder(parent.context.layoutInflater.inflate(R.layout.item_trimmer_action_button, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<TrimmerAction>, position: Int) {
        holder.bind(getItem(position))
    }

    private inner class TrimmerActionViewHolder(itemView: View) : BaseViewHolder<TrimmerAction>(itemView) {

        init {
            // clickListener is declared below, but holders are created only after the adapter is
            // fully constructed, so it is already set here.
            itemView.setOnClick(clickListener)
        }

        override fun bind(action: TrimmerAction) {
            itemView.findViewById<ImageView>(R.id.trimmerActionButtonIcon).setImageResource(action.iconResId)
            itemView.findViewById<AppCompatTextView>(R.id.trimmerActionButtonLabel).text = itemView.context.getString(action.nameResId)
            itemView.tag = action
        }
    }

    /**
     * The flag is cleared before the action is dispatched, so a tap that arrives while the action
     * runs is dropped. For example, taps at 0, 200 and 350 ms: the first and third are accepted,
     * the second is ignored.
     */
    private val clickListener = { v: View ->
        if (clickEnabled) {
            debounceClicks(v.handler)
            (v.tag as? TrimmerAction)?.let(onActionClicked)
        }
    }

    // Ignores further clicks until the delay has passed
    private fun debounceClicks(handler: Handler) {
        clickEnabled = false
        // The re-enable runs on the tapped view's handler after DEBOUNCE_CLICKS_DELAY_MS, on the
        // same thread that delivers the clicks.
        handler.postDelayed(DEBOUNCE_CLICKS_DELAY_MS) {
            clickEnabled = true
        }
    }

    companion object {
        private const val DEBOUNCE_CLICKS_DELAY_MS = 300L
    }
}
