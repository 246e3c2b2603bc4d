/*
 * Checks how DraftRecordingProvider lists and removes the recorded video segments kept in the
 * current draft's output directory. Segment files are named by timestamp, so name order is time
 * order. Durations come from the media details registered with registerTrack. The provider gets a
 * fake draft repository backed by a real session storage for draftDir, and every other
 * collaborator is a proxy that answers null.
 */
package com.fenriro.sdk.ar.handler

import android.net.Uri
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.core.data.SessionStorageFactory
import com.fenriro.sdk.core.data.UriConverter
import com.fenriro.sdk.core.media2.MediaDuration
import com.fenriro.sdk.core.media2.MediaFileNameHelper
import com.fenriro.sdk.media.registerTrack
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DraftRecordingProviderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val draftDir = File(context.filesDir, "draft1")

    // Collaborators the chunk listing never calls answer null; the draft store answers the two calls it makes.
    private inline fun <reified T> stub(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    /**
     * Only getCurrentDraft and createStorage get answers. The draft points at draftDir, so the
     * output directory lies under the app's files.
     */
    private val drafts = stub<DraftRepository> { name ->
        when (name) {
            "getCurrentDraft" -> Draft("d", 0L, Draft.Preview.EMPTY, draftDir, null)
            "createStorage" -> SessionStorageFactory(context, UriConverter()).createStorage(draftDir)
            else -> null
        }
    }

    private val provider = DraftRecordingProvider(
        drafts, MediaFileNameHelper(), stub(), stub(), stub(), stub(), stub(), context, MediaDuration(), stub()
    )

    @Test
    fun recordedSegmentsComeOldestFirstAndEmptyFilesAreDropped() {
        val dir = provider.getOutputDirectory()
        val later = File(dir, "2024-01-02T10-00-00.000.mp4").apply { writeBytes(ByteArray(8)) }
        val earlier = File(dir, "2024-01-01T10-00-00.000.mp4").apply { writeBytes(ByteArray(8)) }
        // This file is zero bytes long and is expected to be deleted rather than listed.
        val empty = File(dir, "2024-01-03T10-00-00.000.mp4").apply { createNewFile() }
        context.registerTrack(later, "video/avc", 2_000_000L)
        // Worked example: 1_500_000 registered comes back as 1500 ms and 2_000_000 as 2000 ms, a
        // factor of 1000.
        context.registerTrack(earlier, "video/avc", 1_500_000L)

        val segments = provider.getRecordedVideo().videoRecords

        // The files were written later-first, so the ascending order here comes from the names,
        // not from the order of creation.
        assertEquals(listOf(earlier, later).map { Uri.fromFile(it) }, segments.map { it.sourceUri })
        assertEquals(listOf(1500L, 2000L), segments.map { it.durationMs })
        assertFalse(empty.exists())
    }

    @Test
    fun removingTheLastSegmentDeletesTheNewestRecording() {
        val dir = provider.getOutputDirectory()
        val newest = File(dir, "2024-01-02T10-00-00.000.mp4").apply { writeBytes(ByteArray(8)) }
        val oldest = File(dir, "2024-01-01T10-00-00.000.mp4").apply { writeBytes(ByteArray(8)) }

        // No media details are registered here. The newest file by name is deleted and the older
        // one stays.
        provider.removeLastVideo()

        assertFalse(newest.exists())
        assertTrue(oldest.exists())
    }
}
