/*
 * Loads gallery media for a trimmer mode and media type, keeps the full loaded set in allMedia,
 * and publishes the part that matches the chosen album through result. loadMediaFromGallery
 * fetches on galleryDispatcher, merges the new list with earlier instances by sourceUri, filters
 * by album and then starts validateResources. Validation runs on the IO dispatcher in parallel
 * child coroutines. Each resource is checked with the image or video FileChecker, and each checked
 * copy is written back into both allMedia and the published list on the main thread. result stays
 * null until the first load finishes.
 */
package com.fenriro.sdk.gallery.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.extensions.replaceContents
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.gallery.MediaRepository
import com.fenriro.sdk.gallery.model.CollectionItem
import com.fenriro.sdk.gallery.model.GalleryResource
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.model.VideoGalleryResource
import com.fenriro.sdk.gallery.model2.toImageItems
import com.fenriro.sdk.gallery.model2.toVideoItems
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GalleryViewModel(
    private val galleryMediaLoader: MediaRepository,
    private val simpleMediaDataProvider: PageSource,
    private val galleryDispatcher: CoroutineDispatcher,
    private val imageValidator: FileChecker,
    private val videoValidator: FileChecker
) : ViewModel() {
    /**
     * Before the first filterByAlbum call this is null, and currentContent treats null and Empty
     * alike as having no items.
     */
    private val mutableResult = MutableLiveData<GalleryResult?>()
    val result: LiveData<GalleryResult?> = mutableResult

    val allMedia = mutableListOf<GalleryResource>()
    /**
     * Only one validation pass runs at a time, because each validateResources call cancels the
     * previous one.
     */
    private var validateJob: Job? = null

    /**
     * This is the album shown last, and filterByAlbum compares the new album against it to set
     * isAlbumChanged.
     */
    private var selectedAlbum: CollectionItem? = null
    var selectedMedia: List<GalleryResource> = mutableListOf()

    fun loadMediaFromGallery(
        mode: TrimmerMode,
        galleryMediaType: GalleryMode,
        selectedAlbum: CollectionItem
    ) {
        // The coroutine runs on the main thread, so allMedia and result are changed only there,
        // and only the fetch moves to galleryDispatcher.
        viewModelScope.launch {
            val loadedMedia = withContext(galleryDispatcher) {
                when (galleryMediaType) {
                    GalleryMode.VIDEO -> getVideosForMode(mode)
                    GalleryMode.IMAGE -> getImagesForMode(mode)
                    else -> {
                        // Any other mode asks the repository for the media types that mode
                        // carries.
                        galleryMediaLoader.filterItems(galleryMediaType.mediaTypes)
                    }
                }
            }

            // Known items that are missing from the freshly loaded media
            selectedMedia = allMedia.filter { selected -> loadedMedia.none { it.sourceUri == selected.sourceUri } }
            // Keep already known (possibly validated) instances for items that are still present
            allMedia.replaceContents(
                loadedMedia.map { lm ->
                    allMedia.firstOrNull { it.sourceUri == lm.sourceUri } ?: lm
                }
            )

            filterByAlbum(selectedAlbum)

            validateResources(null)

            // This must stay after filterByAlbum, because if it were set earlier, isAlbumChanged
            // would always come out false.
            this@GalleryViewModel.selectedAlbum = selectedAlbum
        }
    }

    fun validateResources(range: IntRange?) {
        validateJob?.cancel()
        validateJob = viewModelScope.launch(AppDispatchers.getIoDispatcher()) {
            // The range narrows the pass to a slice of the shown list, but it is ignored when
            // range.last is past the end. For example, range 0..19 on 15 items checks all 15.
            // Items that already have a validationResult are skipped.
            val resources = currentContent().let { resources ->
                if (range != null && resources.size > range.last) resources.slice(range) else resources
            }.filter { it.validationResult == null }

            if (resources.isNotEmpty()) {
                // Split the validation into one chunk per available processor
                val threads = minOf(
                    Runtime.getRuntime().availableProcessors(),
                    resources.size
                )
                // With 10 items on 4 processors, chunkSize is 10/4 = 2, which gives 5 chunks, so
                // there can be more coroutines than processors. threads is at least 1 because the
                // list is non-empty.
                val chunkSize = resources.size / threads
                resources.chunked(chunkSize).forEach {
                    // Each chunk is a child of validateJob, so it inherits the IO dispatcher and
                    // is cancelled along with that job.
                    launch {
                        validate(it)
                    }
                }
            }
        }
        if (range != null) {
            // After a ranged pass ends normally, a full pass follows for the remaining items. A
            // cancelled pass completes with a CancellationException, so it does not start another
            // pass.
            validateJob?.invokeOnCompletion {
                if (it == null) {
                    validateResources(null)
                }
            }
        }
    }

    private suspend fun validate(resources: List<GalleryResource>) {
        resources.forEach {
            // Any other resource type throws, which fails this child coroutine and with it the
            // whole validation pass.
            val resource = when (it) {
                is VideoGalleryResource -> {
                    it.copy(validationResult = videoValidator.check(it.sourceUri))
                }

                is ImageGalleryResource -> {
                    it.copy(validationResult = imageValidator.check(it.sourceUri))
                }

                else -> error("unknown gallery resource type")
            }

            // This keeps the validated copy in allMedia, so a reload reuses it instead of checking
            // it again.
            // replaceResource writes the LiveData value directly, so it has to run on the main
            // thread.
            withContext(Dispatchers.Main) {
                // allMedia is updated first, so the validated copy survives even when the
                // published list no longer holds the item.
                updateItem(resource)
                replaceResource(resource)
            }
        }
    }

    private fun getImagesForMode(mode: TrimmerMode) = when (mode) {
        TrimmerMode.NORMAL,
        TrimmerMode.ADD_TO_TRIMMER -> galleryMediaLoader.categories

        TrimmerMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.pages.toImageItems()
    }

    private fun getVideosForMode(mode: TrimmerMode): List<VideoGalleryResource> {
        return when (mode) {
            TrimmerMode.NORMAL,
            TrimmerMode.ADD_TO_TRIMMER -> galleryMediaLoader.folders

            TrimmerMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.pages.toVideoItems()
        }
    }

    /**
     * A Parent album shows every loaded item, while a Child album keeps only the items whose album
     * equals its title.
     */
    private fun filterByAlbum(album: CollectionItem) {
        val filteredMedia = mutableListOf<GalleryResource>()

        when (album) {
            is CollectionItem.Parent -> {
                filteredMedia.addAll(allMedia)
            }

            is CollectionItem.Child -> {
                filteredMedia.addAll(
                    allMedia.filter { it.album == album.title }
                )
            }
        }

        // When nothing matches, Empty is published instead of a Content with an empty list.
        if (filteredMedia.isEmpty()) {
            mutableResult.value = GalleryResult.Empty
        } else {
            mutableResult.value = GalleryResult.Content(
                isAlbumChanged = (selectedAlbum != album),
                picturesList = filteredMedia
            )
        }
    }

    private fun replaceResource(resource: GalleryResource) {
        val resources = currentContent().map {
            if (it.sourceUri == resource.sourceUri) {
                resource
            } else {
                it
            }
        }
        // isAlbumChanged is false because only one item changes in place and the album stays the
        // same.
        mutableResult.value = GalleryResult.Content(
            isAlbumChanged = false,
            picturesList = resources
        )
    }

    private fun updateItem(item: GalleryResource) {
        val index = allMedia.indexOfFirst { it.sourceUri == item.sourceUri }
        // An item that a reload removed before its validation finished is not stored again.
        if (index >= 0) {
            allMedia[index] = item
        }
    }

    /**
     * Returns the shown list, or an empty list while result is null or Empty.
     */
    private fun currentContent() = (mutableResult.value as? GalleryResult.Content)?.picturesList
        ?: emptyList()

    /**
     * result holds either Content, which carries the filtered items and whether the album
     * switched, or Empty when the album has no items.
     */
    sealed class GalleryResult {
        data class Content(
            val isAlbumChanged: Boolean,
            val picturesList: List<GalleryResource>
        ) : GalleryResult()

        object Empty : GalleryResult()
    }
}
