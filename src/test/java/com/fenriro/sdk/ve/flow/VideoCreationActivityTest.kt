/*
 * Robolectric tests of VideoCreationActivity's entry points and of the editor's back handling. The
 * first test launches the activity once per FlowScreen value with one 2 s clip and waits for the
 * fragment tag that entry point should put on top. The second opens the editor through FlowStart,
 * presses back, confirms the reset alert and waits for the activity to finish.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.media.registerTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoCreationActivityTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun eachEntryPointOpensItsScreen() {
        TestLicense.place()
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        VideoEditorSdk.start(app)
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 2_000_000)

        // linkedMapOf keeps the entry points in this order. GALLERY expects a null tag, which is
        // met when the top fragment has no tag or there is none.
        val expected = linkedMapOf(
            FlowScreen.CAMERA to "CameraFragment",
            FlowScreen.GALLERY to null,
            FlowScreen.DRAFTS to "DraftsFragment",
            FlowScreen.TRIMMER to "VideoTrimmerFragment",
            FlowScreen.EDITOR to "EditorFragment"
        )
        // Each entry point gets a new activity in the same Koin context started above.
        for ((entryPoint, screen) in expected) {
            val intent = Intent(app, VideoCreationActivity::class.java)
                .putExtra("EXTRA_ENTRY_POINT", entryPoint)
                .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
            val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
            // The session is loaded on a background thread before the screen opens.
            shadowOf(Looper.getMainLooper()).idle()
            var waits = 0
            // At most 100 rounds of 20 ms, about 2 s, before the assert reports what is on top.
            while (activity.getTopFragment()?.tag != screen && waits++ < 100) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }

            assertEquals("$entryPoint ${activity.supportFragmentManager.fragments}", screen, activity.getTopFragment()?.tag)
        }
    }

    @Test
    fun resetOnTheEditorsBackLeavesTheEditor() {
        FlowStart.start()
        val app = RuntimeEnvironment.getApplication()
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 2_000_000)
        val activity = FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(clip))
        val editor = activity.fragment("EditorFragment")

        // Back on the editor asks first: it shows the reset alert in the editor's child fragments
        // rather than closing.
        activity.onBackPressed()
        val alert = FlowStart.waitFor("reset alert") { editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
        // A second of looper time passes before the alert's positive button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        alert.findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).performClick()
        // Confirming the reset ends the flow, which the test sees as the activity finishing.
        FlowStart.waitUntil("the editor closed") { activity.isFinishing }
    }
}
