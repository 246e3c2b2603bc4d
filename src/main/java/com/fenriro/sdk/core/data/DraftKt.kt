/*
 * Extension helpers that query or delete the repository's current draft.
 */
package com.fenriro.sdk.core.data

fun DraftRepository.hasParent(): Boolean {
    return observeCurrentDraft().value.parent != null
}

fun DraftRepository.deleteCurrent() {
    delete()
    setCurrentDraft(getCurrentDraft())
}
