/*
 * Drives a RecyclerView of quiz answer rows, where each QuizParams is either a real answer or a
 * placeholder shown as a hint. Holders change items in place through a text watcher: typing turns
 * a placeholder into an answer, and clearing turns it back. Removal and refresh submit new lists,
 * while selection flips flags and redraws everything. Callbacks tell the owner when input starts,
 * when selection changes and when the list changes.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.graphics.PorterDuff
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.resources4.DimenResourceIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.viewext.clearInput
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher

internal class QuizAdapter(
    private val maxAnswers: Int,
    private val onInputStarted: () -> Unit,
    private val onSelectItem: () -> Unit,
    private val onListChanged: () -> Unit,
) : ListAdapter<QuizParams, BaseViewHolder<QuizParams>>(
    QuizItemCallbackHolder.diffCallback
) {

    /**
     * Recomputed from currentList on every read, skipping placeholder rows.
     */
    val answers: List<QuizParams> get() = currentList.filter { !it.isPlaceholder }

    /**
     * Removal needs more than two rows and fewer real answers than maxAnswers. For example, with
     * maxAnswers 4, three rows of which two are answered permit it.
     */
    private fun canAddAnswer() = currentList.size > 2 && answers.size < maxAnswers

    override fun onBindViewHolder(holder: BaseViewHolder<QuizParams>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    fun addEmptyAnswer(emptyAnswer: QuizParams) {
        // Appends to a new list so ListAdapter diffs it against the old one.
        submitList(currentList + emptyAnswer)
    }

    override fun onCurrentListChanged(
        previousList: MutableList<QuizParams>,
        currentList: MutableList<QuizParams>,
    ) {
        // Runs after each submitted list is applied, including the removal and refresh paths.
        onListChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<QuizParams> {
        val view = parent.context.layoutInflater.inflate(LayoutIds.item_quiz, parent, false)
        return QuizHolder(view)
    }

    /**
     * Submits only real answers, dropping placeholders, then unbinds each QuizHolder found at a
     * currentList position, hiding its controls and detaching its watcher.
     */
    fun refreshVisibleHolders(recyclerView: RecyclerView) {
        submitList(answers)
        for (position in 0 until currentList.size) {
            val holder =
                recyclerView.findViewHolderForAdapterPosition(position)
            (holder as? QuizHolder)?.unbind()
        }
    }

    fun selectItem(position: Int) {
        // Flags only the row at position as selected, so a position outside the list, such as -1,
        // clears every selection. No new list is submitted, so notifyDataSetChanged redraws the
        // rows.
        currentList.forEachIndexed { index, item ->
            item.isSelected = index == position
        }
        notifyDataSetChanged()
        onSelectItem()
    }

    fun removeItem(position: Int) {
        if (canAddAnswer()) {
            // List minus item removes the first element equal to it.
            submitList(currentList - getItem(position))
        }
    }

    inner class QuizHolder(itemView: View) : BaseViewHolder<QuizParams>(itemView) {

        /**
         * One watcher per holder, bound to this row's edit field and a line limit read from
         * resources. It looks up the item through adapterPosition on each callback, so it follows
         * whichever item is bound.
         */
        private val textWatcher =
            object : MaxLinesTextWatcher(
                itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView),
                itemView.context.resources.getInteger(DimenResourceIds.interaction_quiz_answer_lines_limit)
            ) {
                override fun afterTextChanged(s: Editable?) {
                    val item = getItem(adapterPosition)
                    item.text = (s ?: "").toString()
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    super.onTextChanged(s, start, before, count)
                    // Empty text makes the row a placeholder again. Any text makes it a real
                    // answer, may auto-select it, and notifies onInputStarted.
                    if (s.isNullOrEmpty()) {
                        markEditing()
                    } else {
                        resetAnswer()
                        markSelected()
                        onInputStarted()
                    }
                }
            }

        override fun bind(data: QuizParams) {
            itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView).apply {
                // Removing the watcher before adding it keeps a rebound holder from registering it
                // twice.
                removeTextChangedListener(textWatcher)
                addTextChangedListener(textWatcher)
            }

            itemView.findViewById<AppCompatImageView>(ViewIds.answerSelectionView)
                .setThrottledClickListener {
                    if (!data.isPlaceholder) {
                        selectItem(adapterPosition)
                    }
                }
            itemView.findViewById<AppCompatImageView>(ViewIds.answerSelectionView).isActivated =
                data.isSelected
            updateEditText(data.isPlaceholder, data.text)
            tintDeleteIcon(data.isPlaceholder)
            itemView.findViewById<ImageView>(ViewIds.deleteImageView).setThrottledClickListener {
                // Delete is ignored on placeholders. If removal is allowed, the row goes;
                // otherwise its text is cleared and it becomes a placeholder. A selected row
                // passes selection to the first answered, unselected row, or clears all selection
                // when none exists (index -1).
                if (data.isPlaceholder) {
                    return@setThrottledClickListener
                }
                if (canAddAnswer()) {
                    removeItem(adapterPosition)
                } else {
                    itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView).setText("")
                    markEditing()
                }
                if (data.isSelected) {
                    selectItem(currentList.indexOfFirst { !it.isPlaceholder && !it.isSelected })
                }
            }
        }

        fun unbind() {
            itemView.findViewById<ImageView>(ViewIds.deleteImageView).visibility = View.GONE
            itemView.findViewById<View>(ViewIds.deleteLabelView).visibility = View.GONE
            itemView.findViewById<AppCompatImageView>(ViewIds.answerSelectionView).visibility = View.GONE
            val editView = itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView)
            // The watcher is detached before clearing, so the cleared text cannot reach
            // markEditing.
            editView.removeTextChangedListener(textWatcher)
            editView.clearInput()
        }

        private fun resetAnswer() {
            val item = getItem(adapterPosition)
            item.isPlaceholder = false
            tintDeleteIcon(false)
        }

        private fun markSelected() {
            // Auto-selects only with exactly two answers, no placeholders and nothing chosen yet.
            // For example, two typed rows with none selected selects the row being typed in.
            if (answers.size == 2 && noEmptyAnswers() && noneSelected()) {
                val item = getItem(adapterPosition)
                item.isSelected = true
                itemView.findViewById<AppCompatImageView>(ViewIds.answerSelectionView).isActivated = true
            }
        }

        private fun markEditing() {
            val item = getItem(adapterPosition)
            item.isPlaceholder = true
            tintDeleteIcon(true)
        }

        private fun updateEditText(isPlaceholder: Boolean, text: String) {
            // Placeholders show their text as a hint, or a default string when the text is empty.
            // Real answers show it as editable text.
            if (isPlaceholder) {
                itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView).hint = text.ifEmpty {
                    itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView).context.getString(
                        StringIds.interaction_quiz_empty_answer
                    )
                }
            } else {
                itemView.findViewById<AppCompatEditText>(ViewIds.answerEditView).setText(text)
            }
        }

        private fun tintDeleteIcon(isPlaceholder: Boolean) {
            val deleteImage = itemView.findViewById<ImageView>(ViewIds.deleteImageView)
            // SRC_IN replaces the icon's own colours with the gradient colour for placeholders or
            // black for answers.
            val tint = if (isPlaceholder)
                ColorIds.editor_gradient_color
            else
                ColorIds.black
            deleteImage.setColorFilter(
                ContextCompat.getColor(deleteImage.context, tint),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * These checks scan currentList, so placeholders count in noEmptyAnswers and hasEmptyAnswer,
     * while hasFewerThanTwoAnswers counts only real answers.
     */
    fun noEmptyAnswers() = currentList.all { !it.isPlaceholder }

    fun noneSelected() = currentList.all { !it.isSelected }

    fun hasEmptyAnswer() = currentList.any { it.isPlaceholder }

    fun hasFewerThanTwoAnswers() = answers.size < 2
}
