/*
 * Shows action buttons in a RecyclerView and passes taps on them to onActionClick, hiding
 * second-layer buttons unless showAll is set. Every update goes through submitButtons, which swaps
 * in a whole new list, filters it again into visibleButtons and redraws every row. Each row keeps
 * its bound button in the view tag, and one shared click listener reads the button from there.
 * After a tap, clickable stays false for 300 ms for all rows, so any tap in that window is
 * dropped.
 */
package app.editor.actionbuttons

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.timeline.editor.actions.TimelineEffectEditorAction
import app.timeline.editor.actions.TimelineEffectEditorActionButton
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId

internal class ActionButtonAdapter(
    buttons: List<TimelineEffectEditorActionButton>,
    private val onActionClick: (TimelineEffectEditorAction) -> Unit
) : RecyclerView.Adapter<ActionButtonAdapter.ActionButtonViewHolder>() {

    inner class ActionButtonViewHolder(view: View) :
        BaseViewHolder<TimelineEffectEditorActionButton>(view) {

        init {
            // The listener is set once per holder and never changes; it finds the button through
            // the tag that bind sets.
            itemView.setOnClickListener(onItemClick)
        }

        override fun bind(data: TimelineEffectEditorActionButton) {
            itemView.findViewById<ImageView>(R.id.actionBtnIconView)
                .setImageResource(itemView.context.getThemeResourceId(data.action.title))
            itemView.findViewById<AppCompatTextView>(R.id.actionBtnTextView)
                .text = itemView.context.getString(data.action.position)

            // First-layer rows stay tappable and show their enabled flag as the activated state.
            // Second-layer rows disable the view itself, so a disabled second-layer button cannot
            // be clicked.
            when (data.action.layer) {
                ACTION_BUTTON_FIRST_LAYER -> {
                    itemView.isEnabled = true
                    itemView.isActivated = data.enabled
                }
                ACTION_BUTTON_SECOND_LAYER -> {
                    itemView.isEnabled = data.enabled
                    itemView.isActivated = true
                }
            }
            // Holders are recycled, so the tag must be set on every bind or a tap would act on a
            // button bound earlier.
            itemView.tag = data
        }
    }

    /**
     * Flag for operation availability
     */
    var clickable = true

    var showAll = false
        set(value) {
            field = value
            // Changing the flag filters the list again and redraws all rows.
            visibleButtons = filterButtons(value)
            notifyDataSetChanged()
        }

    /**
     * Holds the full list, hidden buttons included. The update methods map over this list, not
     * visibleButtons, so hidden buttons keep their state.
     */
    private var buttons = emptyList<TimelineEffectEditorActionButton>()

    private var visibleButtons = emptyList<TimelineEffectEditorActionButton>()

    init {
        submitButtons(buttons)
    }

    private fun submitButtons(list: List<TimelineEffectEditorActionButton>) {
        buttons = list
        // Uses the current showAll, so the filter still holds after each update.
        visibleButtons = filterButtons(showAll)
        notifyDataSetChanged()
    }

    private fun filterButtons(isShowAll: Boolean) =
        if (isShowAll) {
            buttons
        } else {
            // For example, layers [1, 2, 1] with showAll false give two rows.
            buttons.filter {
                it.action.layer != ACTION_BUTTON_SECOND_LAYER
            }
        }

    // Blocks further clicks until the delay has passed
    private fun disableClicksFor(handler: Handler, delay: Long) {
        clickable = false
        // The reset is posted on the handler of the tapped view and runs after the delay.
        handler.postDelayed({
            clickable = true
        }, delay)
    }

    private val onItemClick: (View) -> Unit = {
        (it.tag as? TimelineEffectEditorActionButton)?.apply {
            if (clickable) {
                disableClicksFor(it.handler, TIMELINE_EFFECT_EDITOR_CLICK_TIMEOUT)
                onActionClick(action)
            }
        }
    }

    fun updateEnabledActions(enabledButtonActions: List<TimelineEffectEditorAction>) {
        // Only second-layer buttons change, each enabled exactly when its action is in the list;
        // an empty list disables all of them.
        submitButtons(
            buttons.map { button ->
                button.copy(
                    enabled = if (button.action.layer == ACTION_BUTTON_SECOND_LAYER) {
                        enabledButtonActions.contains(button.action)
                    } else {
                        button.enabled
                    }
                )
            }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionButtonViewHolder =
        ActionButtonViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_action_button, parent, false)
        )

    override fun onBindViewHolder(holder: ActionButtonViewHolder, position: Int) {
        // Indexes the filtered list, matching getItemCount.
        holder.bind(visibleButtons[position])
    }

    fun setFirstActionEnabled(value: Boolean) {
        // Sets the flag on every first-layer button and copies the others unchanged.
        submitButtons(
            buttons.map { button ->
                button.copy(
                    enabled = if (button.action.layer == ACTION_BUTTON_FIRST_LAYER) {
                        value
                    } else {
                        button.enabled
                    }
                )
            }
        )
    }

    fun setToggleEnabled(value: Boolean) {
        // Sets the flag on every second-layer button, whatever its action.
        submitButtons(
            buttons.map { button ->
                button.copy(
                    enabled = if (button.action.layer == ACTION_BUTTON_SECOND_LAYER) {
                        value
                    } else {
                        button.enabled
                    }
                )
            }
        )
    }

    override fun getItemCount(): Int = visibleButtons.size

    companion object {
        /**
         * Milliseconds, passed to postDelayed.
         */
        private const val TIMELINE_EFFECT_EDITOR_CLICK_TIMEOUT = 300L
        private const val ACTION_BUTTON_FIRST_LAYER = 1
        private const val ACTION_BUTTON_SECOND_LAYER = 2
    }
}
