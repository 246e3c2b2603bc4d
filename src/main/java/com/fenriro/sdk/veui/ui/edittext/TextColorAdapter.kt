/*
 * Shows color resource ids as swatches and highlights the one at selectedPosition. A tap passes
 * the id kept in the view tag to onColorSelected without moving the highlight. The caller moves it
 * through selectColor, which refreshes the old and new rows so that binding recomputes their
 * activated state.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

/**
 * Adapter for text colors.
 *
 * @property itemPadding Padding for single color item.
 * @property onColorSelected Listener for color selection.
 */
internal class TextColorAdapter(
    private val itemPadding: Int,
    private val onColorSelected: (textColorRes: Int) -> Unit,
) : ListAdapter<Int, TextColorAdapter.ColorViewHolder>(colorDiffCallback) {

    /**
     * Index of the highlighted color in currentList, or NO_POSITION until selectColor first runs.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        private set

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bindColor(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_text_editor_color, parent, false)
        view.setMargins(left = itemPadding, right = itemPadding)
        return ColorViewHolder(view)
    }

    private fun updateSelection(position: Int) {
        // Redraws the previous row so it loses its highlight; skipped while nothing is selected.
        if (selectedPosition > RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    fun selectColor(colorRes: Int) {
        // An id that is not in the list falls back to index 0, and with duplicate ids the first
        // match wins.
        updateSelection(currentList.withIndex().find { it.value == colorRes }?.index ?: 0)
    }

    inner class ColorViewHolder(rootView: View) : BaseViewHolder<Int>(rootView) {

        override fun bind(item: Int) {
            bindColor(item)
        }

        internal fun bindColor(colorRes: Int) {
            // The click listener set in init reads this tag, so it reports the color bound now,
            // not the one bound when the holder was created.
            itemView.tag = colorRes

            with(itemView as CheckableColorView) {
                this.color = ContextCompat.getColor(context, colorRes)
                isActivated = currentList.indexOf(colorRes) == selectedPosition
            }
        }

        init {
            itemView.setOnClick {
                val color = it.tag as Int
                onColorSelected(color)
            }
        }
    }

}
