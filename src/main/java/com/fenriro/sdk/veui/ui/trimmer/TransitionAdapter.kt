/*
 * Lists transition providers as tiles, marks the checked one through the activated state of its
 * thumb and title, and passes the tapped provider to onTransitionSelected. Each holder installs
 * one click listener when it is created. Bind then stores the current provider in the parent
 * layout's tag, so the listener always reports the item the holder shows now. Lists are diffed
 * with TransitionDiff, and with no payload handling any change rebinds the whole tile.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effect.EffectInfo2 as EffectInfo
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.resources4.R

internal class TransitionAdapter internal constructor(
    private val onTransitionSelected: (TransitionEffectProvider<EffectInfo>) -> Unit
) : ListAdapter<CheckableData<TransitionEffectProvider<EffectInfo>>, BaseViewHolder<CheckableData<TransitionEffectProvider<EffectInfo>>>>
    (TransitionDiff.DIFF_CALLBACK) {

    init {
        // Stable ids must be set before observers attach, hence here in init.
        setHasStableIds(true)
    }

    /**
     * The id is the hash of the provider alone, so the checked flag does not change it.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).data.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CheckableData<TransitionEffectProvider<EffectInfo>>> {
        return TransitionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transition, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder<CheckableData<TransitionEffectProvider<EffectInfo>>>, position: Int) {
        holder.bind(getItem(position))
    }

    private inner class TransitionViewHolder(view: View) :
        BaseViewHolder<CheckableData<TransitionEffectProvider<EffectInfo>>>(view) {

        /**
         * The listener is installed once for the life of the holder, not on every bind, and reads
         * the provider from the tag. Before the first bind the tag is not a provider, so the click
         * returns without calling onTransitionSelected.
         */
        init {
            itemView.findViewById<LinearLayout>(R.id.transitionParent)
                .setOnClick {
                    @Suppress("UNCHECKED_CAST")
                    (it.tag as? TransitionEffectProvider<EffectInfo> ?: return@setOnClick)
                        .let(onTransitionSelected)
                }
        }

        override fun bind(data: CheckableData<TransitionEffectProvider<EffectInfo>>) {
            val value = data.data
            // The activated flag is what state-list resources can react to, so the checked tile
            // and its title are styled without further code.
            itemView.findViewById<FrameLayout>(R.id.transitionItemThumb).isActivated = data.checked
            itemView.findViewById<AppCompatImageView>(R.id.transitionItemImage)
                .setImageResource(value.thumbRes)
            // A titleRes of 0 is the null resource id, and it means the tile has no title, so the
            // view is hidden.
            itemView.findViewById<TextView>(R.id.transitionItemTitle)
                .isVisible = value.titleRes != 0
            itemView.findViewById<TextView>(R.id.transitionItemTitle).isActivated = data.checked
            // setText is skipped for 0 because looking up resource id 0 throws. A hidden view
            // keeps its old text, but that text is not visible.
            if (value.titleRes != 0) {
                itemView.findViewById<TextView>(R.id.transitionItemTitle).setText(value.titleRes)
            }
            // The tag is rewritten on every bind so that a recycled holder reports its new
            // provider rather than the old one.
            itemView
                .findViewById<LinearLayout>(R.id.transitionParent)
                .tag = value
        }
    }
}
