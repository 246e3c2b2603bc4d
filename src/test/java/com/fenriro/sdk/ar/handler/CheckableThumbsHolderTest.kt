/*
 * Checks CheckableThumbsHolder's list of picture thumbs, where a placeholder entry leads, the page
 * source's pictures follow, and one entry is checked at a time. toggleSelection, add and remove
 * each publish a new list on the thumbs LiveData and update selected. Unpicking or removing the
 * selected thumb returns both the list and selected to the placeholder. Unconfined dispatching
 * makes each change visible right after the call.
 */
package com.fenriro.sdk.ar.handler

import android.net.Uri
import com.fenriro.sdk.core.media.source.EmptyMediaSource
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.core.media.source.PictureMediaSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckableThumbsHolderTest {

    private val first = PictureMediaSource(Uri.parse("file:///a.jpg"), "a", "album")
    private val second = PictureMediaSource(Uri.parse("file:///b.jpg"), "b", "album")
    private val pages = object : PageSource {
        override fun getPages(): List<MediaSource> = listOf(first, second)
        // No test here uses this lookup; lookups by uri answer null.
        override fun getPage(uri: Uri): MediaSource? = null
    }
    private val holder = CheckableThumbsHolder(
        RuntimeEnvironment.getApplication(), pages, android.R.drawable.ic_menu_gallery, Dispatchers.Unconfined
    )

    @Test
    fun placeholderLeadsAndIsCheckedUntilAThumbIsPicked() = runBlocking {
        // Builds the list: one placeholder plus two pages gives three thumbs.
        holder.prepareResources()

        val thumbs = holder.thumbs.value!!
        assertEquals(3, thumbs.size)
        // The placeholder is checked at the start and marked uncheckable, so it cannot be unpicked
        // itself.
        assertTrue(thumbs[0].data is EmptyMediaSource && thumbs[0].checked && thumbs[0].uncheckable)

        holder.toggleSelection(second)

        // Indexes shift by one for the placeholder, so second sits at index 2.
        assertEquals(listOf(false, false, true), holder.thumbs.value!!.map { it.checked })
        assertEquals(second, holder.selected)
    }

    @Test
    fun pickingTheCheckedThumbAgainFallsBackToThePlaceholder() = runBlocking {
        holder.prepareResources()
        holder.toggleSelection(first)
        // The second toggle on the already checked thumb unpicks it.
        holder.toggleSelection(first)

        assertTrue(holder.selected is EmptyMediaSource)
        assertEquals(listOf(true, false, false), holder.thumbs.value!!.map { it.checked })
    }

    @Test
    fun anImportedThumbIsPickedAndItsRemovalFallsBackToThePlaceholder() = runBlocking {
        val imported = PictureMediaSource(Uri.parse("file:///c.jpg"), "c", "album")
        holder.prepareResources()
        holder.add(imported)

        // An added thumb goes right after the placeholder, ahead of the pages, and is picked at
        // once.
        assertEquals(imported, holder.thumbs.value!![1].data)
        assertEquals(imported, holder.selected)

        holder.remove(imported)

        assertTrue(holder.selected is EmptyMediaSource)
        // After removal, the list is back to three entries with the placeholder checked.
        assertEquals(listOf(true, false, false), holder.thumbs.value!!.map { it.checked })
    }
}
