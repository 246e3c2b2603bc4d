package com.fenriro.sdk.core.extensions

/**
 * Simple helper that clears this collection and replaces it with items from [newCollection].
 *
 * The instance of this collection is not changed.
 *
 * @param newCollection collection that replaces current collection content.
 */
fun <T> MutableCollection<T>.replaceContents(newCollection: Collection<T>) {
    // If newCollection is this same collection, clearing empties both, so it ends up empty.
    clear()
    addAll(newCollection)
}
