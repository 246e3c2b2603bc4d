/*
 * Lists InterestData items as tinted text rows and reports taps through onItemClickListener.
 * onCreateViewHolder inflates item_interest for every position. Each bind sets the text, tints the
 * left drawable and installs a click listener.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.editor.model.InterestData

class InterestsAdapter :
    ListAdapter<InterestData, BaseViewHolder<InterestData>>(InterestItemCallbacks.DIFF_CALLBACK) {

    /**
     * Does nothing until replaced; assign a function here to receive clicks.
     */
    var onItemClickListener: (InterestData) -> Unit = { _ -> }

    inner class InterestViewHolder(
        view: View
    ) : BaseViewHolder<InterestData>(view) {

        override fun bind(data: InterestData) {
            (itemView as AppCompatTextView).run {
                text = data.interest
                // Index 0 is the left compound drawable; SRC_ATOP recolours it and keeps its
                // shape.
                compoundDrawables[0].colorFilter =
                    PorterDuffColorFilter(
                        ContextCompat.getColor(context, ColorIds.interaction_on_video_interest_item_color),
                        PorterDuff.Mode.SRC_ATOP
                    )

                setOnClickListener {
                    // Looks up the item at tap time instead of capturing the bound data, so it
                    // reports whatever item now sits at the holder's position.
                    val item = getItem(adapterPosition)
                    onItemClickListener.invoke(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<InterestData> {
        val view = parent.context.layoutInflater.inflate(
            LayoutIds.item_interest, parent, false
        )
        return InterestViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<InterestData>, position: Int) {
        holder.bind(getItem(position))
    }
}
