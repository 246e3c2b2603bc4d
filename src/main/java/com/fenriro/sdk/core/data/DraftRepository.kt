/*
 * Defines how drafts are stored and how the draft list and current draft are exposed as state
 * flows; copy and delete act on the current draft unless another draft is given.
 */
package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

interface DraftRepository : DraftFiles {
    fun observeDrafts(): StateFlow<List<Draft>>

    fun observeCurrentDraft(): StateFlow<Draft>

    fun setCurrentDraft(draft: Draft?)

    fun getCurrentDraft(): Draft?

    fun save(draft: Draft)

    fun copy(draft: Draft? = observeCurrentDraft().value): Draft

    fun delete(draft: Draft? = observeCurrentDraft().value)

    /**
     * Records the effect files used by the current draft's recordings.
     */
    fun setUsedEffects(paths: List<String>)
}
