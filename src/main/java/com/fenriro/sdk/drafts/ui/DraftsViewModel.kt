/*
 * Serves the drafts screen in two ways. drafts merges the repository's draft list with its current
 * draft into one sorted LiveData. state carries one-shot intents wrapped in ConsumableValue.
 * Deleting a draft and announcing a new current draft both run in viewModelScope on the IO
 * dispatcher.
 */
package com.fenriro.sdk.drafts.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.ui.ConsumableValue
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class DraftsViewModel(
    private val draftManager: DraftRepository
): ViewModel() {

    sealed class DraftsIntent {
        data class RemoveIntent(val draft: Draft) : DraftsIntent()
        data class CurrentChanged(val draft: Draft) : DraftsIntent()
    }

    /**
     * Holds the latest intent of either kind, a removal or a current-draft change.
     */
    private val currentDraft = MutableLiveData<ConsumableValue<DraftsIntent>>()
    val state: LiveData<ConsumableValue<DraftsIntent>> get() = currentDraft

    // All drafts except the current one, newest first.
    val drafts: LiveData<List<Draft>> = combine(
        draftManager.observeDrafts(),
        draftManager.observeCurrentDraft()
    ) { drafts, currentDraft ->
        drafts
            .filterNot { it.hasSameTimestamp(currentDraft) }
            .sortedWith(DraftTimestampComparator())
    }.asLiveData()

    fun removeDraft(draft: Draft) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            draftManager.delete(draft)
        }
    }

    fun postRemoveIntent(data: Draft) {
        // setValue must run on the main thread, and the sheet's click listener calls it there.
        currentDraft.setValue(ConsumableValue(DraftsIntent.RemoveIntent(data)))
    }

    fun setCurrentDraft(draft: Draft) {
        viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            // Uses postValue because this code runs on the IO dispatcher. If several values are
            // posted before the main thread picks one up, only the last is delivered.
            currentDraft.postValue(ConsumableValue(DraftsIntent.CurrentChanged(draft)))
        }
    }

    private class DraftTimestampComparator : Comparator<Draft> {
        /**
         * The arguments are swapped so larger timestamps come first. For lhs 100 and rhs 200 the
         * result is positive, so the draft with timestamp 200 sorts before the one with 100.
         */
        override fun compare(lhs: Draft, rhs: Draft): Int =
            compareValues(
                rhs.creationTimestampMs,
                lhs.creationTimestampMs
            )
    }
}
