/*
 * Starts the whole SDK through Koin with a test licence and stores one gallery video as the
 * editor's media. It then checks that SessionManager.loadLastSession rebuilds a restored session
 * whose screens include EditorFragment. tearDown stops Koin and clears the licence after each
 * test, so a later test can start the SDK again.
 */
package com.fenriro.sdk.ve.flow.draft

import android.net.Uri
import android.os.Looper
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.core.media.PickerSource
import com.fenriro.sdk.editor.info.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun theEditorsSavedSessionIsRestoredAsTheEditorScreen() {
        TestLicense.place()
        val koin = VideoEditorSdk.start(RuntimeEnvironment.getApplication())
        val storage = koin.get<EditorStorage>()
        // The file holds 16 zero bytes; the test only needs the file to exist under filesDir.
        val video = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        storage.setMediaSources(
            listOf(VideoRecordRange(durationMs = 1000, speed = 1f, sourceUri = Uri.fromFile(video), type = PickerSource.GALLERY))
        )

        val sessionManager = koin.get<SessionManager>()
        sessionManager.loadLastSession(restored = true)
        // The session is read on the IO dispatcher and posted to the main thread.
        var state: SessionState? = null
        var tries = 0
        // Polls at most 100 times, 20 ms apart (about 2 s). Each round idles the main looper so
        // that posted results are delivered; if nothing arrives, state stays null and
        // assertNotNull fails.
        while (state == null && tries++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            // The LiveData holds a wrapper whose own value is the session state.
            state = sessionManager.getSessionState().value?.value
        }

        assertNotNull(state)
        assertTrue(state!!.restored)
        assertTrue(state!!.session.any { it is EditorFragment })
    }
}
