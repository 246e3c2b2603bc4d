/*
 * Checks that DeviceTrackLoader lists music from two places, the platform's MediaStore and files
 * in the current draft's audio directory, and that a query narrows that list. FakeAudioStore is
 * registered under the MediaStore authority so the loader's store query gets one row. The draft
 * file's duration comes from a track registered with Robolectric's MediaExtractor shadow. Both
 * must be set up before loadTracks is called.
 */
package com.fenriro.sdk.audiobrowser

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.core.data.EffectType
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.gallery.TestDrafts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceTrackLoaderTest {

    /** Stands for the device's MediaStore: every query gets the music rows below. */
    class FakeAudioStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds a cursor holding exactly the requested projection: each requested column is
         * looked up in the row map, and a column the map lacks gets null. The projection must be
         * non-null, or the !! throws.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection!!).apply {
                val row = mapOf(
                    MediaStore.Audio.Media.DISPLAY_NAME to "beat.mp3", MediaStore.Audio.Media.DATA to "/music/beat.mp3",
                    MediaStore.Audio.Media.DURATION to 5000L, MediaStore.Audio.Media.DATE_ADDED to 1L
                )
                addRow(projection.map { row[it] })
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun musicOfTheDeviceAndOfTheDraftAudioDirectoryIsListedAndSearched() = runBlocking {
        // Must run before the loader queries, so that resolving MediaStore.AUTHORITY reaches
        // FakeAudioStore.
        Robolectric.setupContentProvider(FakeAudioStore::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        val drafts = TestDrafts(app)
        // The draft's audio directory may not exist yet, so mkdirs runs before the one-byte file
        // is written. The duration asserted below comes from the extractor track registered next,
        // not from these bytes.
        val voice = File(drafts.createStorage(null).audioDirectory.apply { mkdirs() }, "voice.mp3").apply { writeBytes(ByteArray(1)) }
        // MediaExtractor is a framework part: Robolectric's shadow knows the track registered here.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.path), MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, "audio/mpeg")
            // KEY_DURATION is in microseconds: 2_000_000 here is expected back as 2000 ms.
            setLong(MediaFormat.KEY_DURATION, 2_000_000L)
        }, ByteArray(0))
        val loader = DeviceTrackLoader(app, drafts, MediaDuration(false))

        // The query is empty, so nothing is filtered out. With SortOrder.DESC, the draft's voice
        // file is expected before the store's beat.mp3.
        val all = (loader.loadTracks(null, EffectType.ALL, SortOrder.DESC, "", 0, 0) as BrowserResult.Data).data
        // The draft file's title is expected without its extension ("voice"), while the store row
        // keeps its DISPLAY_NAME as is ("beat.mp3").
        assertEquals(listOf("voice" to 2000L, "beat.mp3" to 5000L), all.map { it.title to it.durationMs })
        // The store row's DATA path, /music/beat.mp3, is expected to become a file URI.
        assertEquals(listOf(Uri.fromFile(voice), Uri.parse("file:///music/beat.mp3")), all.map { it.uri })
        assertEquals(setOf(StorageLocation.LOCAL), all.map { it.source }.toSet())

        // "bea" matches only beat.mp3, so the draft's voice file drops out.
        val found = (loader.loadTracks(null, EffectType.ALL, SortOrder.DESC, "bea", 0, 0) as BrowserResult.Data).data
        assertEquals(listOf("beat.mp3"), found.map { it.title })
    }
}
