/*
 * Loads sticker pages from the repository and publishes them as a list of StickerStatus entries,
 * with a trailing Loading placeholder while a request runs. loadStickers shows the placeholder,
 * fetches on the IO dispatcher and passes the result to handleBundle or handleError on the main
 * dispatcher. loadNextPage uses the last received pagination to decide when to request the next
 * offset. The loading flag and pagination are shared across these paths, and only the two handlers
 * clear loading.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.editor.model.Pagination
import com.fenriro.sdk.editor.model.StickerBundle
import com.fenriro.sdk.editor.model.StickerParams
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.data.ObjectsRepository
import com.fenriro.sdk.veui.ui.BaseViewModel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickersViewModel(
    private val stickerLoader: ObjectsRepository,
    private val retryDelayMillis: Long,
) : BaseViewModel() {

    val errorLiveData = MutableLiveData<EditorError>()
    val stickersLiveData = MutableLiveData<List<StickerStatus>>()

    private var loading = false
    /**
     * Holds the paging data from the last non-empty bundle. While it is null, nextOffset and total
     * are both 0, so loadNextPage never loads.
     */
    private var pagination: Pagination? = null

    init {
        loadStickers()
    }

    fun loadNextPage(query: String, position: Int) {
        // With offset 20, count 20 and totalCount 50, nextOffset is 40. A position of 31 gives 41
        // > 40 and 40 < 50, so the page at offset 40 is requested.
        val nextOffset = pagination?.run { offset + count } ?: 0
        val total = pagination?.totalCount ?: 0

        // Request the next page once the position comes within 10 items of the loaded end
        if (position + 10 > nextOffset && nextOffset < total) {
            loadStickers(query, nextOffset)
        }
    }

    fun loadStickers(query: String = "", offset: Int = 0) {

        // A fresh load drops any request still running; paging waits for the current one
        if (offset == 0) {
            viewModelScope.coroutineContext.cancelChildren()
        } else if (loading) {
            return
        }

        loading = true

        // Paging keeps the entries already shown, while a fresh load starts from an empty list.
        val sticker = if (offset == 0) {
            emptyList()
        } else {
            stickersLiveData.value ?: emptyList()
        }

        // Keeps a single placeholder when one is already showing.
        if (!sticker.contains(StickerStatus.Loading)) {
            stickersLiveData.postValue(sticker + StickerStatus.Loading)
        }

        val dispatcher = AppDispatchers.getIoDispatcher()
        viewModelScope.launch(dispatcher) {
            try {
                val bundle = stickerLoader.fetchItem(query, offset)
                // LiveData values are set on the main thread only.
                withContext(AppDispatchers.getMainDispatcher()) { handleBundle(bundle) }
            } catch (e: EditorError) {
                // Waits retryDelayMillis before reporting the failure. Cancelling for a fresh load
                // ends this wait.
                delay(retryDelayMillis)
                withContext(AppDispatchers.getMainDispatcher()) { handleError(e) }
            }
        }
    }

    private fun List<StickerParams>.toSuccessStates() = map { StickerStatus.Success(it) }

    private fun handleBundle(bundle: StickerBundle) {
        // An empty page counts as an error, so pagination is left unchanged.
        if (bundle.stickers.isEmpty()) {
            handleError(EditorError.EmptyResult)
            return
        }

        pagination = bundle.pagination
        // Removes the first placeholder and appends the new stickers as Success entries.
        stickersLiveData.value = (stickersLiveData.value ?: emptyList()) - StickerStatus.Loading + bundle.stickers.toSuccessStates()
        loading = false
    }

    private fun handleError(error: EditorError) {
        val absExc = (stickersLiveData.value ?: emptyList()) - StickerStatus.Loading
        stickersLiveData.value = absExc

        // Once some stickers are shown, a failure is reported as a failed next page
        val errorToPost =
            if (absExc.isNotEmpty()) EditorError.LoadMoreFailed
            else error

        errorLiveData.value = errorToPost
        loading = false
    }
}
