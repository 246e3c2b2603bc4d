package com.fenriro.sdk.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * BaseViewHolder extends RecyclerView.ViewHolder and implements LayoutContainer, so views
 * can be accessed directly via their layout XML IDs.
 * Implement the 'bind' function to display an item.
 *
 * *T* is the type you are 'displaying' in the view holder.
 */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
    /**
     * Returning itemView lets LayoutContainer resolve view lookups by layout ID against this
     * holder's root view.
     */
    override val containerView: View
        get() = itemView

    abstract fun bind(item: T)
}
