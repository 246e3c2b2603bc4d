package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.hasParent
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media2.MediaType
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.gallery.MediaRepository
import com.fenriro.sdk.gallery.model.CollectionItem
import com.fenriro.sdk.gallery.model.GalleryResource
import kotlinx.coroutines.launch

/**
 * Has the next features:
 *  - it is could be able to cache items[GalleryResource] selected by user
 *  - get all albums[CollectionItem] sorted by items count
 *  - take and restore all selected items by user for the current mode
 */
internal class GalleryPagerViewModel(
    private val galleryMediaLoader: MediaRepository,
    internal val draftsContentProvider: ScreenComponent<Draft, FragmentActivity>,
    internal val draftConfig: SaveMode,
    private val draftManager: DraftRepository,
) : ViewModel() {

    private val _albumsLiveData = MutableLiveData<List<CollectionItem>>(emptyList())

    /**
     * All albums with mediasources
     */
    val albumsLiveData: LiveData<List<CollectionItem>>
        get() = _albumsLiveData

    private val selectedAlbumData = MutableLiveData<CollectionItem>()

    /**
     * Selected album in which user currently selects items
     */
    val selectedAlbumLiveData: LiveData<CollectionItem> = selectedAlbumData

    /**
     * Saved selection per mode, so switching modes keeps each mode's picks apart.
     */
    private val selectionsByMode = mutableMapOf<TrimmerMode, List<GalleryResource>>()

    /**
     * List with selected items in which user can choose photo and video.
     * Count of selected items can be not more then [maxSelectableItems];
     * If before filling from hashMap now can contain previous selected items
     */
    internal val selectedItems = mutableListOf<GalleryResource>()

    private val _selectedItemsLiveData = MutableLiveData<List<Track>>()

    /**
     * List with selected by user items.
     */
    internal val selectedItemsLiveData: LiveData<List<Track>>
        get() = _selectedItemsLiveData

    private val _selectionLimitExceeded = MutableLiveData<Int>()

    /**
     * Event when selected totalMediaCount of photo and videos has exceeded the available range.
     * Returns [Int] count of max selectable items
     */
    val selectionLimitExceeded: LiveData<Int>
        get() = _selectionLimitExceeded

    /**
     * If current item count is exceeds this number - block selection another one
     */
    private var maxSelectableItems = Int.MAX_VALUE

    /**
     * Current gallery mode could be AddToTrimmer, Normal or another ones.
     * The trick here is to simply keep information about selected items separately for each particular gallery mode,
     * so no interference between them
     */
    private var currentMode: TrimmerMode = TrimmerMode.NORMAL

    /**
     * Applies only to later additions; items already selected stay even when above the new limit.
     */
    internal fun setMaxSelectableItems(max: Int) {
        maxSelectableItems = max
    }

    internal fun setCurrentMode(mode: TrimmerMode) {
        currentMode = mode
    }

    /**
     * @param selectedAlbum next selected [CollectionItem]
     */
    fun selectAlbum(selectedAlbum: CollectionItem) {
        selectedAlbumData.value = selectedAlbum
    }

    /**
     * Update selected items.
     * If selected item not in selectedItems it is being added to. Otherwise it is being removed from selectedItems.
     * @param item item to remove or add
     */
    fun toggleItem(item: GalleryResource) {
        // Removal is always allowed, even when the count is at or above the limit.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
            _selectedItemsLiveData.value = selectedItems.toPositionedItems()
        } else {
            // check if it possible to add it
            val currentSelectedItemsCount = selectedItems.size
            // With a limit of 3 and 3 items selected, 3 + 1 > 3, so the item is rejected.
            if (currentSelectedItemsCount + 1 <= maxSelectableItems) {
                selectedItems.add(item)
                _selectedItemsLiveData.value = selectedItems.toPositionedItems()
            } else {
                // The selection is left unchanged and observers receive the limit value instead.
                _selectionLimitExceeded.value = maxSelectableItems
            }
        }
    }

    /**
     * Clear [selectedItems] from items[newCollectItems]
     */
    fun deselectItems(newCollectItems: List<GalleryResource>?) {
        // Null clears everything; listed items that are not selected are ignored.
        if (newCollectItems == null) selectedItems.clear()
        else newCollectItems.forEach {
            if (selectedItems.contains(it))
                selectedItems.remove(it)
        }
        // Publishes even when nothing changed, so observers always get the current list.
        _selectedItemsLiveData.value = selectedItems.toPositionedItems()
    }

    internal fun prepareMediaData(parentAlbumTitle: String) {
        viewModelScope.launch {
            val allAlbums = galleryMediaLoader.findAlbums(parentAlbumTitle, MediaType.values().asList())
            val sortedAlbums = allAlbums.sortedByDescending { it.itemsCount }

            _albumsLiveData.postValue(sortedAlbums)
            // Keeps an album the user already picked and falls back to the largest one.
            selectedAlbumData.postValue(selectedAlbumData.value ?: sortedAlbums.first())
        }
    }

    /**
     * Clear saved selections for the current mode
     */
    internal fun clearSavedSelections() {
        selectionsByMode.remove(currentMode)
    }

    /**
     * @return true if there are drafts, false otherwise.
     */
    internal fun hasParentDraft(): Boolean = draftManager.hasParent()

    /**
     * Restore selected items with current [currentMode] value
     * */
    internal fun restoreSelections() {
        // Cleared first, so a mode with nothing saved restores to an empty selection.
        selectedItems.clear()
        selectionsByMode[currentMode]?.also {
            selectedItems.addAll(it)
        }
        _selectedItemsLiveData.value = selectedItems.toPositionedItems()
    }

    internal fun saveSelections() {
        // A copy is stored, so later edits to selectedItems do not change the saved snapshot.
        selectionsByMode[currentMode] = selectedItems.toList()
    }

    /**
     * Clear selected items if current mode is [TrimmerMode.ADD_TO_TRIMMER].
     */
    fun clearAddToTrimmerSelections() {
        if (currentMode == TrimmerMode.ADD_TO_TRIMMER) {
            selectedItems.clear()
            _selectedItemsLiveData.value = selectedItems.toPositionedItems()
        }
    }

    /**
     * Positions are 1-based in selection order: [a, b] gives a at 1 and b at 2.
     */
    private fun List<GalleryResource>.toPositionedItems(): List<Track> {
        return this.mapIndexed { index, item ->
            Track(
                sourceItem = item,
                position = index + 1
            )
        }
    }
}
