/*
 * Keeps a list of media sources with a placeholder at the front, plus one selected source, and
 * publishes them as checkable thumbnails through LiveData. Each public suspend function takes the
 * mutex, switches to the given dispatcher, changes the list or the selection, then rebuilds and
 * publishes the whole list. The list is filled only by prepareResources, so select,
 * toggleSelection, add and remove act on what that call loaded.
 */
package com.fenriro.sdk.ar.handler

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.extensions.buildResourceUri
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media.source.PageSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CheckableThumbsHolder(
    private val context: Context,
    private val simpleMediaDataProvider: PageSource,
    private val placeholderRes: Int,
    private val dispatcher: CoroutineDispatcher,
) {

    private var selectedItem: MediaSource? = null
    private val thumbsLiveData = MutableLiveData<List<CheckableSimpleGalleryResource>>()
    private val selectedItems = mutableListOf<MediaSource>()
    private val mutex = Mutex()

    /**
     * The lazy does no locking of its own; every read of placeholder in this class happens while
     * mutex is held.
     */
    private val placeholderLazy = lazy(LazyThreadSafetyMode.NONE) {
        EmptyMediaSource(context.buildResourceUri(placeholderRes))
    }

    private val placeholder get() = placeholderLazy.value

    private fun buildThumbs(
        items: List<MediaSource>
    ): List<CheckableSimpleGalleryResource> {
        // The checked flag compares sourceUri, not identity, so every entry sharing the selected
        // URI shows as checked. Only EmptyMediaSource entries, such as the placeholder, are marked
        // uncheckable.
        return items.map { mediaData ->
            CheckableSimpleGalleryResource(
                data = mediaData,
                checked = mediaData.sourceUri == selectedItem?.sourceUri,
                uncheckable = mediaData is EmptyMediaSource
            )
        }
    }

    private suspend fun publishItems(items: List<MediaSource>) {
        // LiveData.setValue must run on the main thread; the dispatcher given is the IO one
        // (GalleryLoaderDefinition), so the value is set on the main thread.
        val thumbs = buildThumbs(items)
        withContext(Dispatchers.Main.immediate) { thumbsLiveData.value = thumbs }
    }

    /**
     * The item is not looked up in the list, so selecting a source that is not listed publishes a
     * list where nothing is checked unless an entry shares its URI.
     */
    suspend fun select(item: MediaSource) = mutex.withLock {
        withContext(dispatcher) {
            selectedItem = item
            publishItems(selectedItems)
        }
    }

    suspend fun prepareResources() = mutex.withLock {
        withContext(dispatcher) {
            val items = simpleMediaDataProvider.getPages()

            // A previous selection survives a reload only if the new pages contain an equal
            // source; otherwise the placeholder is selected.
            if (selectedItem == null || !items.contains(selectedItem)) {
                selectedItem = placeholder
            }

            // reset previous
            selectedItems.clear()

            // The placeholder is kept at index 0, which lets add insert new items at index 1 right
            // after it.
            selectedItems.add(placeholder)
            selectedItems.addAll(items)

            publishItems(selectedItems)
        }
    }

    suspend fun toggleSelection(item: MediaSource) = mutex.withLock {
        withContext(dispatcher) {
            // Toggling the selected item twice returns to the placeholder: with A selected,
            // toggleSelection(A) selects the placeholder. Toggling the placeholder while it is
            // selected leaves it selected.
            selectedItem = if (selectedItem == item && selectedItem != placeholder) {
                // toggle selection and select empty item
                placeholder
            } else {
                item
            }

            publishItems(selectedItems)
        }
    }

    /**
     * Adds an imported item right after the placeholder and selects it.
     */
    suspend fun add(item: MediaSource) = mutex.withLock {
        withContext(dispatcher) {
            // Removing first means re-adding an existing item moves it to the front instead of
            // listing it twice.
            selectedItems.remove(item)
            // Index 0 is used only when the list is still empty, before prepareResources has run.
            selectedItems.add(if (selectedItems.isEmpty()) 0 else 1, item)
            selectedItem = item
            publishItems(selectedItems)
        }
    }

    /**
     * Removes an item; a selected one falls back to the placeholder. The placeholder stays.
     */
    suspend fun remove(item: MediaSource) = mutex.withLock {
        withContext(dispatcher) {
            // Removing the placeholder does nothing and publishes no new list.
            if (item != placeholder) {
                selectedItems.remove(item)
                if (selectedItem == item) {
                    selectedItem = placeholder
                }
                publishItems(selectedItems)
            }
        }
    }

    val thumbs: MutableLiveData<List<CheckableSimpleGalleryResource>>
        get() = thumbsLiveData

    /**
     * Null only until the first call to prepareResources, select, toggleSelection or add.
     */
    val selected: MediaSource?
        get() = selectedItem
}
