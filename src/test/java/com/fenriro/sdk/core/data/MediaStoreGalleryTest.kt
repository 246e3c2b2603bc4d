/*
 * Runs the gallery against a fake MediaStore provider and checks how rows become media sources and
 * how the query is built. The fake returns whatever cursor the test stored and logs the selection
 * and order of each query. Both live in the companion object because Robolectric, not the test,
 * creates the provider instance. Rows with a video or image type become sources named id, dash,
 * name, each with an id-appended URI. Other rows are dropped, and the pages stay cached until
 * refresh.
 */
package com.fenriro.sdk.core.data

import android.content.ContentUris
import android.database.MatrixCursor
import android.provider.MediaStore
import com.fenriro.sdk.core.media.source.PictureMediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.junit.Before
import org.junit.Assert.assertTrue
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

@RunWith(RobolectricTestRunner::class)
class MediaStoreGalleryTest {

    /**
     * Stands for the device's MediaStore: answers every query with the rows set, and keeps the
     * selection and order asked for.
     */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
            // Joins selection and sort order with a bar so that a test can check both in one
            // string.
            queries += selection.orEmpty() + " | " + order.orEmpty()
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The companion log outlives each test, so it is cleared here. The provider is registered
        // under the MediaStore authority so that the gallery's resolver queries reach it.
        queries.clear()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Builds a cursor with the five columns the gallery reads. Each row gives the id, display
     * name, mime type, bucket name and duration, in that order.
     */
    private fun rows(vararg rows: Array<Any?>) = MatrixCursor(
        arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION
        )
    ).apply { rows.forEach { addRow(it) } }

    companion object {
        var cursor: Cursor = MatrixCursor(arrayOf())
        val queries = mutableListOf<String>()
    }

    @Test
    fun listsPicturesAndVideosInQueryOrderAndDropsOtherRows() {
        cursor = rows(
                arrayOf(3, "clip.mp4", "video/mp4", "Camera", "4000"),
                arrayOf(2, "song.mp3", "audio/mpeg", "Music", "1000"),
                arrayOf(1, "photo.jpg", "image/jpeg", "Camera", null),
                arrayOf(0, "nameless", null, "Camera", null)
            )

        val pages = MediaStoreGallery(context, 3000).getPages()

        assertEquals(
            listOf(
                VideoMediaSource(ContentUris.withAppendedId(MediaStoreGallery.videosUri, 3), "3-clip.mp4", "Camera", 4000),
                PictureMediaSource(ContentUris.withAppendedId(MediaStoreGallery.imagesUri, 1), "1-photo.jpg", "Camera")
            ),
            pages
        )
        // Exactly one query is made; it filters on the 3000 ms minimum passed to the constructor
        // and sorts newest first by date added.
        assertTrue(queries.single().contains("${MediaStore.Video.Media.DURATION} >= 3000"))
        assertTrue(queries.single().endsWith("${MediaStore.Files.FileColumns.DATE_ADDED} DESC"))
    }

    @Test
    fun pagesAreCachedUntilRefreshAndTheNewestRowGivesTheUri() {
        val gallery = MediaStoreGallery(context, 0)
        cursor = rows(arrayOf(7, "a.jpg", "image/jpeg", "A", null))
        assertEquals(1, gallery.getPages().size)

        cursor = rows(arrayOf(9, "b.jpg", "image/jpeg", "A", null), arrayOf(7, "a.jpg", "image/jpeg", "A", null))
        // The new two-row cursor is not seen until refresh, because the first result is cached.
        assertEquals(1, gallery.getPages().size)
        gallery.refresh()
        assertEquals(2, gallery.getPages().size)
        cursor = rows(arrayOf(9, "b.jpg", "image/jpeg", "A", null))
        // The URI is expected to come from the files collection with the id of the newest row, 9.
        assertEquals(ContentUris.withAppendedId(MediaStoreGallery.filesUri, 9), gallery.getUri())
    }
}
