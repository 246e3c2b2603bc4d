/*
 * Checks the folder layout that the session storage factory creates. The session, movies, camera
 * and slideshow folders nest under the root, while the audio folder sits beside session and exists
 * on disk. A null root falls back to the app's files directory.
 */
package com.fenriro.sdk.core.data

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionStorageFactoryTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sessionFoldersSitUnderTheRootAndAudioBesideThem() {
        val root = folder.root
        val storage = SessionStorageFactory(context, UriConverter()).createStorage(root)

        assertEquals(root, storage.getStorageDirectory())
        assertEquals(File(root, "session"), storage.getSessionDirectory())
        assertEquals(File(root, "session/movies"), storage.getMoviesDirectory())
        assertEquals(File(root, "session/camera"), storage.getCameraDirectory())
        assertEquals(File(root, "session/slideshow"), storage.getSlideshowDirectory())
        assertEquals(File(root, "audio"), storage.getAudioDirectory())
        // Only the audio folder is checked to exist on disk; the others are checked only as paths.
        assertTrue(File(root, "audio").isDirectory)
    }

    @Test
    fun withoutARootTheAppFilesDirectoryIsUsed() {
        val storage = SessionStorageFactory(context, UriConverter()).createStorage(null)
        assertEquals(context.filesDir, storage.getStorageDirectory())
    }
}
