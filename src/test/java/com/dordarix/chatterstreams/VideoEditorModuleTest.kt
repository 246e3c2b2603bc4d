package com.dordarix.chatterstreams

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.export.ExportResult2
import com.fenriro.sdk.export.ExportStateHolder
import com.fenriro.sdk.export.ExportedVideo
import org.junit.After
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEditorModuleTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun withoutLicenseTheEditorClosesAndThePromiseIsRejected() {
        val promise = StartExample.PrintingPromise()
        assertNull(StartExample.run(promise))
        assertEquals(
            "rejected ${VideoEditorModule.E_NO_RESULT}: The video editor closed without an exported video",
            promise.settled
        )
    }

    @Test
    fun withTheTestsLicenseTheEditorShowsAScreen() {
        TestLicense.place()
        val promise = StartExample.PrintingPromise()
        assertNotNull(StartExample.run(promise))
        assertNull(promise.settled)
    }

    @Test
    fun theExportedVideoReachesThePromise() {
        TestLicense.place()
        val promise = StartExample.PrintingPromise()
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        val editor = StartExample.run(promise, host)!!

        // The export flow finishes: the activity hands its result back to the host.
        val video = ExportedVideo(Uri.parse("file:///out/video.mp4"), 160, 120, Uri.EMPTY, Uri.EMPTY, 2000)
        val state = GlobalContext.get().get<ExportStateHolder>().state as MutableLiveData<ExportResult2>
        state.value = ExportResult2.Success(listOf(video), Uri.EMPTY, Uri.EMPTY, Bundle())
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        host.onActivityResult(VideoEditorModule.REQUEST_VIDEO_CREATION, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(promise.settled!!, promise.settled!!.startsWith("resolved ") && "video.mp4" in promise.settled!!)
    }
}
