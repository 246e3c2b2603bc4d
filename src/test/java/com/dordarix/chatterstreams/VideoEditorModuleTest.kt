/*
 * Drives the video editor's start path end to end under Robolectric. StartExample.run opens the
 * editor for a PrintingPromise and returns the editor activity, or null when the editor does not
 * open. The promise's settled text records how the run ended. The export tests stand in for a
 * finished export by setting the export state LiveData bound in Koin, then drain the main looper
 * so observers run, then hand the editor's result to the host activity by hand. Each test starts
 * Koin afresh, so tearDown must stop it and drop any placed licence before the next test runs.
 */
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
import android.widget.TextView
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoEditorModuleTest {

    @After
    fun tearDown() {
        // Stops the global Koin context that the start path created, so the next test's start does
        // not find one already running.
        stopKoin()
        // Without this, a licence placed by one test would carry into the next, and the
        // licence-less test would no longer see the editor close.
        TestLicense.clear()
    }

    @Test
    fun withoutLicenseTheEditorClosesAndThePromiseIsRejected() {
        val promise = StartExample.PrintingPromise()
        // No licence is placed here, so run returns null and the promise is rejected at once with
        // the module's no-result code.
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
        // The editor is open and nothing has been exported yet, so the promise is still unsettled.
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
        // The cast relies on the holder's state being a MutableLiveData; setting its value here
        // plays the part of a finished export.
        val state = GlobalContext.get().get<ExportStateHolder>().state as MutableLiveData<ExportResult2>
        state.value = ExportResult2.Success(listOf(video), Uri.EMPTY, Uri.EMPTY, Bundle())
        // LiveData observers run on the main looper; idling it lets the editor react to the export
        // and finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The editor's result code and intent are handed to the host by hand under the module's
        // request code, and the promise is only checked after this hand-off.
        host.onActivityResult(VideoEditorModule.REQUEST_VIDEO_CREATION, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(promise.settled!!, promise.settled!!.startsWith("resolved ") && "video.mp4" in promise.settled!!)
    }

    @Test
    fun nextInTheEditorOpensTheCoverAndTheExportReachesThePromise() {
        TestLicense.place()
        val app = RuntimeEnvironment.getApplication()
        // Sixteen zero bytes are enough here because registerTrack supplies the clip's media
        // details: a video/avc track with 2_000_000 as its duration, which
        // DraftRecordingProviderTest shows comes back as 2000 ms.
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 2_000_000)
        val promise = StartExample.PrintingPromise()
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        // Starting at the editor screen with the clip as a predefined video skips the earlier
        // screens of the flow.
        val editor = StartExample.run(promise, host) {
            it.putExtra("EXTRA_ENTRY_POINT", FlowScreen.EDITOR).putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
        } as VideoCreationActivity
        // Polls the top fragment's tag up to 100 times, 20 ms apart (about 2 s in all), idling the
        // main looper between sleeps so queued work runs; if the tag never shows, the assert
        // message lists the fragments present.
        fun waitFor(tag: String) {
            var waits = 0
            shadowOf(Looper.getMainLooper()).idle()
            while (editor.getTopFragment()?.tag != tag && waits++ < 100) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals("${editor.supportFragmentManager.fragments}", tag, editor.getTopFragment()?.tag)
        }
        waitFor("EditorFragment")

        // The clock past the overlay's tap debounce, as on a device, whose clock runs from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The editor's Next; the host's module sets the EXTENDED cover mode, so the cover screen opens.
        editor.findViewById<TextView>(com.fenriro.sdk.editor.R.id.editorNextButton).performClick()
        waitFor("ExtendedCoverImageFragment")

        val video = ExportedVideo(Uri.parse("file:///out/video.mp4"), 160, 120, Uri.EMPTY, Uri.EMPTY, 2000)
        val state = GlobalContext.get().get<ExportStateHolder>().state as MutableLiveData<ExportResult2>
        state.value = ExportResult2.Success(listOf(video), Uri.EMPTY, Uri.EMPTY, Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        host.onActivityResult(VideoEditorModule.REQUEST_VIDEO_CREATION, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // Only the resolved prefix is checked here, and the settled text doubles as the failure
        // message.
        assertTrue("${promise.settled}", promise.settled?.startsWith("resolved ") == true)
    }
}
