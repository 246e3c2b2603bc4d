/*
 * Robolectric test of sticker paging and error reporting in StickersViewModel, backed by a fake
 * repository. The fake treats itemType as the page offset and returns 20 stickers per page out of
 * 45 in total. It throws EditorError.Offline for the id "offline". settle() lets background
 * coroutines finish and their main-thread posts run before each assert.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.editor.model.Pagination
import com.fenriro.sdk.editor.model.StickerBundle
import com.fenriro.sdk.editor.model.StickerParams
import com.fenriro.sdk.veui.data.EditorError
import com.fenriro.sdk.veui.data.ObjectsRepository
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StickersViewModelTest {

    /**
     * Twenty rounds of idling the main looper and sleeping 20 ms (about 400 ms in all), so work on
     * other threads and the results it posts back both finish.
     */
    private fun settle() = repeat(20) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }

    @Test
    fun nextPageLoadsNearTheLoadedEndAndOfflineIsReported() {
        // Synchronized because fetchItem may run off the main thread while the test reads the
        // list.
        val offsets = Collections.synchronizedList(mutableListOf<Int>())
        val repository = object : ObjectsRepository {
            override suspend fun importFile(src: File, to: String) = Unit

            override suspend fun fetchItem(id: String, itemType: Int): StickerBundle {
                if (id == "offline") throw EditorError.Offline
                offsets += itemType
                val stickers = (itemType until itemType + 20).map { StickerParams("$it", "https://p/$it.gif", "https://o/$it.gif", "s$it") }
                // Pagination(offset, 45 total, 20 per page); e.g. offset 20 gives stickers "20" to
                // "39".
                return StickerBundle(stickers, Pagination(itemType, 45, 20))
            }
        }
        val viewModel = StickersViewModel(repository, 0L)
        settle()
        viewModel.loadNextPage("", 5)
        // Positions 5 and 15 of the 20 loaded are both near the end, yet offsets must come out as
        // exactly [0, 20], so the second call adds no extra fetch.
        viewModel.loadNextPage("", 15)
        settle()

        assertEquals(listOf(0, 20), offsets.toList())
        assertEquals(40, viewModel.stickersLiveData.value!!.size)

        viewModel.loadStickers("offline")
        settle()
        // The thrown Offline error should reach errorLiveData instead of crashing the load.
        assertEquals(EditorError.Offline, viewModel.errorLiveData.value)
    }
}
