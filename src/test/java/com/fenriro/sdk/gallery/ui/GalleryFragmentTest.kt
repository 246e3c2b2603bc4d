/*
 * Checks that GalleryFragment, shown in image mode for the parent album, lists the images of a
 * fake MediaStore. FakeMediaStore answers any query with the maps in the companion's images list,
 * filling only the projected columns; GalleryPickerTest reuses both the provider and the list. The
 * test fills in three images, starts Koin with the GalleryViewModel, image loader and formatter
 * the fragment is given, attaches the fragment, and sets the album. It then reads the
 * RecyclerView's adapter.
 */
package com.fenriro.sdk.gallery.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.R
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.TrimmerMode
import com.fenriro.sdk.core.media.source.PageSource
import com.fenriro.sdk.gallery.MediaStoreSource
import com.fenriro.sdk.gallery.model.CollectionItem
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {

    /** Stands for the device's MediaStore: every query gets the images the test filled in. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection!!).apply {
                // Each row is a map from column name to value; a projected column missing from the
                // map gets null. Rows come back in list order, whatever sort is asked for.
                images.forEach { row -> addRow(projection.map { row[it] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        /**
         * Shared through the companion with the provider instance Robolectric creates, and with
         * GalleryPickerTest.
         */
        val images = mutableListOf<Map<String, Any?>>()
    }

    private inline fun <reified T> noOp(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun galleryPageShowsTheImagesOfTheMediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        images.clear()
        // Three 10x10 JPEG rows in the Camera bucket, with _ID 1 to 3 and DATE_ADDED equal to the
        // id.
        images += (1..3).map { id ->
            mapOf(MediaStore.MediaColumns._ID to id, MediaStore.MediaColumns.MIME_TYPE to "image/jpeg",
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to "Camera", MediaStore.MediaColumns.WIDTH to 10,
                MediaStore.MediaColumns.HEIGHT to 10, MediaStore.MediaColumns.DATE_ADDED to id)
        }
        val validChecker = FileChecker { FileStatus.VALID_FILE }
        startKoin {
            modules(module {
                // Both file checkers report every file valid, and the view model works on
                // Dispatchers.Main.
                viewModel { GalleryViewModel(MediaStoreSource(RuntimeEnvironment.getApplication(), 0), noOp<PageSource>(), Dispatchers.Main, validChecker, validChecker) }
                factory { noOp<ImageLoader>() }
                single(named("galleryDurationFormatter")) { DurationFormatter() }
            })
        }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = GalleryFragment.newInstance(GalleryArgs(TrimmerMode.NORMAL, galleryMediaType = GalleryMode.IMAGE))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The parent album carries the count 3, matching the three rows.
        fragment.setAlbum(CollectionItem.Parent(Uri.EMPTY, "All media", 3))
        ShadowLooper.idleMainLooper()
        // Idles, waits 200 ms, then idles again, so results that arrive after the first idle are
        // delivered to the adapter before it is read.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()

        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.galleryRecyclerView)
        assertEquals(3, recycler.adapter!!.itemCount)
        // The adapter keeps the provider's order, and each item's URI is the image media URI built
        // from its _ID, 1 to 3.
        assertEquals(
            (1..3).map { "content://media/external/images/media/$it" },
            (recycler.adapter as GalleryAdapter).currentList.map { it.sourceUri.toString() }
        )
    }
}
