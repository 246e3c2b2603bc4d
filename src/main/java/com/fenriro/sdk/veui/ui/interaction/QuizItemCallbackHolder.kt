/*
 * Holds the single DiffUtil callback that QuizAdapter diffs with. Items count as the same when
 * they are equal, and as unchanged when their ids match.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.recyclerview.widget.DiffUtil

object QuizItemCallbackHolder {

    class QuizItemCallback : DiffUtil.ItemCallback<QuizParams>() {
        override fun areItemsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean =
            oldItem.id == newItem.id
    }

    val diffCallback = QuizItemCallback()
}
