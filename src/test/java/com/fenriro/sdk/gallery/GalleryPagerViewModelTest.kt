/*
 * Tests GalleryPagerViewModel on its own against FakeMediaStore, a provider under the MediaStore
 * authority that answers any query with the rows of the companion's list. viewModel() registers
 * the provider, refills the rows with six items over three buckets, and builds the view model with
 * a MediaStoreSource. The screen component and draft repository it also needs are proxies that
 * throw on any call, so a test that reaches them fails. One test checks album grouping and order;
 * the other checks the selection limit and the saving and restoring of selections per trimmer
 * mode.
 */
package com.fenriro.sdk.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.SaveMode
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.gallery.model.ImageGalleryResource
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class GalleryPagerViewModelTest {

    /** Stands for the device's MediaStore: every query gets the rows the test filled in. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores projection, selection and order. The three fixed columns are _ID, bucket name
         * and media type, and each array in rows fills them by position.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE))
                .apply { rows.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        /**
         * Shared through the companion so the test and the provider instance Robolectric creates
         * read the same list.
         */
        val rows = mutableListOf<Array<Any?>>()
    }

    /**
     * Any method called on the proxy throws an error that carries the method's name.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("unused: ${m.name}") } as T

    private fun viewModel(): GalleryPagerViewModel {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        // The companion list outlives each test, so it is cleared before the six rows are added.
        rows.clear()
        // Camera holds ids 5, 4 and 2 (3 items), Trips 6 and 1 (2), and Screens 3 (1); images and
        // videos are counted alike, six in all.
        rows += listOf<Array<Any?>>(
            arrayOf(6, "Trips", video), arrayOf(5, "Camera", image), arrayOf(4, "Camera", video),
            arrayOf(3, "Screens", image), arrayOf(2, "Camera", image), arrayOf(1, "Trips", image)
        )
        return GalleryPagerViewModel(
            MediaStoreSource(RuntimeEnvironment.getApplication(), 0),
            unused<ScreenComponent<com.fenriro.sdk.core.data.Draft, androidx.fragment.app.FragmentActivity>>(),
            SaveMode.DISABLED,
            unused<DraftRepository>()
        )
    }

    private fun item(id: Int) = ImageGalleryResource(Uri.parse("content://media/external/images/media/$id"), "A", 1, 1, "image/jpeg", FileStatus.VALID_FILE)

    @Test
    fun albumsAreSortedByCountAfterTheParentAndTheParentIsSelected() {
        val vm = viewModel()
        vm.prepareMediaData("All media")
        ShadowLooper.idleMainLooper()

        val albums = vm.albumsLiveData.value!!
        // The parent album comes first with all 6 items; the buckets follow in descending count:
        // Camera 3, Trips 2, Screens 1.
        assertEquals(listOf("All media" to 6, "Camera" to 3, "Trips" to 2, "Screens" to 1), albums.map { it.title to it.itemsCount })
        assertEquals(albums.first(), vm.selectedAlbumLiveData.value)
    }

    @Test
    fun selectionBeyondTheMaximumIsRefusedAndSelectionsAreKeptPerMode() {
        val vm = viewModel()
        vm.setMaxSelectableItems(1)
        vm.toggleItem(item(1))
        vm.toggleItem(item(2))
        // The refused toggle leaves the limit, 1, in selectionLimitExceeded, and item(1) stays the
        // only selection, at position 1, so positions count from 1.
        assertEquals(1, vm.selectionLimitExceeded.value)
        assertEquals(listOf(item(1)), vm.selectedItemsLiveData.value!!.map { it.sourceItem })
        assertEquals(1, vm.selectedItemsLiveData.value!!.single().position)

        // The selection is saved under the mode current at that time. Restoring it under NORMAL
        // brings back item(1), so that mode was NORMAL, while ADD_TO_TRIMMER restores nothing.
        vm.saveSelections()
        vm.setCurrentMode(TrimmerMode.ADD_TO_TRIMMER)
        vm.restoreSelections()
        assertEquals(emptyList<Any>(), vm.selectedItemsLiveData.value)
        vm.setCurrentMode(TrimmerMode.NORMAL)
        vm.restoreSelections()
        assertEquals(listOf(item(1)), vm.selectedItemsLiveData.value!!.map { it.sourceItem })

        // Toggling an item that is already selected removes it.
        vm.toggleItem(item(1))
        assertEquals(emptyList<Any>(), vm.selectedItemsLiveData.value)
    }
}
