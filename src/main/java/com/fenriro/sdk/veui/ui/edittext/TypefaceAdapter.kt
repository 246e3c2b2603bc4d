/*
 * Lists FontItem entries as text rows drawn in their own typeface and highlights the one at
 * selectedPosition. A tap forwards the FontItem kept in the view tag to onTypefaceSelected without
 * moving the highlight. The caller moves it through selectTypeface, which refreshes the old and
 * new rows.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.k.n.palette.FontItem

/**
 * Adapter for typefaces.
 */
internal class TypefaceAdapter(
    private val onTypefaceSelected: (FontItem) -> Unit,
) : ListAdapter<FontItem, TypefaceAdapter.TypefaceViewHolder>(typefaceDiffCallback) {

    /**
     * Index of the highlighted font in currentList, or NO_POSITION until selectTypeface first
     * runs.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        private set

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.bind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder =
        TypefaceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(LayoutIds.item_text_editor_typeface, parent, false)
        )

    private fun updateSelection(position: Int) {
        if (selectedPosition > RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    fun selectTypeface(typeface: FontItem) {
        // Matches by FontItem equality, and an item that is not in the list selects index 0.
        updateSelection(currentList.withIndex().find { it.value == typeface }?.index ?: 0)
    }

    inner class TypefaceViewHolder(rootView: View) : BaseViewHolder<FontItem>(rootView) {

        override fun bind(data: FontItem) {
            // Kept for the click listener set in init, so a recycled row reports its current font.
            itemView.tag = data

            with(itemView as AppCompatTextView) {
                typeface = data.typeface
                text = data.name
                // indexOf takes the first equal item, so with duplicates only one copy is
                // highlighted.
                isActivated = currentList.indexOf(data) == selectedPosition
            }
        }

        init {
            itemView.setOnClick {
                onTypefaceSelected(it.tag as FontItem)
            }
        }
    }
}
