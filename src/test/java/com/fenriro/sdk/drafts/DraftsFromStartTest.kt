/*
 * Drives the whole app flow from FlowStart through the editor, trimmer, camera and drafts screens.
 * Each test starts the flow, then opens and closes sessions on registered clips. It then opens a
 * later screen and polls for fragments by tag and for views until they appear. Drafts are read
 * both from the screens and from DraftRepository, so list contents and stored files can be checked
 * separately. Koin and the test license are reset after each test so every start begins with
 * nothing bound.
 */
package com.fenriro.sdk.drafts

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.fenriro.sdk.R
import com.fenriro.sdk.core.data.DraftRepository
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DraftsFromStartTest {

    /**
     * The application supplies the files directory for clips and is the receiver for track
     * registration.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // This stops the Koin app that FlowStart.start began, so the next test can start another
        // one. It also clears the license the flow placed.
        stopKoin()
        TestLicense.clear()
    }

    private fun clip(name: String): Uri {
        // The 16 zero bytes only make the file exist. What the flow knows of the clip comes from
        // registerTrack, not from the file's content.
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(16)) }
        app.registerTrack(file, "video/avc", 2_000_000)
        return Uri.fromFile(file)
    }

    private fun View.click() {
        // Advances the main looper clock by a second and runs the tasks that fall due. This lets
        // pending layout and posted work finish before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        performClick()
    }

    /** Music, opened from the editor: its timeline lays out the clip at its length. */
    private fun openMusicTimeline(editor: VideoCreationActivity) {
        editor.findViewById<View>(com.fenriro.sdk.editor.R.id.editorMusicBtn).shown().click()
        val strip = editor.fragment("MusicEditorFragment").requireView().findViewById<ViewGroup>(com.fenriro.sdk.editor.R.id.timelineVideoTimelineView)
        // The clip counts as laid out once the strip's first child group holds a shown child with
        // a nonzero width.
        FlowStart.waitUntil("the clip on the music timeline") { (strip.getChildAt(0) as ViewGroup).children.any { it.isShown && it.width > 0 } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSavedDraftIsListedOpensTheEditorAndIsRemovedThroughTheRemoveAlert() {
        // The repository is taken from the same Koin app the screens use, so its drafts match what
        // they list.
        val drafts = FlowStart.start().get<DraftRepository>()
        // Two editing sessions: the first, with its music editor opened, is kept as a draft when the second begins.
        FlowStart.open(FlowScreen.EDITOR, clip("first.mp4")).apply { fragment("EditorFragment"); openMusicTimeline(this); FlowStart.close(this) }
        FlowStart.open(FlowScreen.EDITOR, clip("second.mp4")).apply { fragment("EditorFragment"); FlowStart.close(this) }
        // After the second session begins, the first session's draft is the one stored, and its
        // name and directory are used below.
        val saved = drafts.observeDrafts().value.first()

        val activity = FlowStart.open(FlowScreen.DRAFTS)
        val screen = activity.fragment("DraftsFragment")
        val list = screen.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        // waitFor polls its lambda until the lambda gives non-null, then returns that value. Here
        // the value is the first bound view holder.
        val item = FlowStart.waitFor("draft item") { list.findViewHolderForAdapterPosition(0) }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(saved.name, item.itemView.findViewById<TextView>(R.id.draftNameText).text.toString())
        // The name is on one line, above the Options button.
        val (name, optionsButton) = listOf(R.id.draftNameText, R.id.draftOptionsButton).map { item.itemView.findViewById<View>(it).shown() }
        assertEquals(1, (name as TextView).lineCount)
        // On failure the message shows both edges, so an overlap can be read off directly.
        assertTrue("name to ${name.bottom}, Options from ${optionsButton.top}", name.bottom <= optionsButton.top)

        screen.requireView().findViewById<View>(R.id.draftsBackView).shown(word = true)
        item.itemView.findViewById<View>(R.id.draftItemThumbnailImage).shown().click()
        // Opening a draft replaces the drafts screen with the editor in the same activity, so the
        // test waits for a resumed fragment tagged EditorFragment.
        FlowStart.waitFor("editor of the draft") { activity.getTopFragment()?.takeIf { it.tag == "EditorFragment" && it.isResumed } }
        // In the same app run, the draft's music editor lays out its clip as the first session's did.
        openMusicTimeline(activity)
        FlowStart.close(activity)

        // The opened draft was copied; the drafts screen lists the saved one, which is removed.
        val again = FlowStart.open(FlowScreen.DRAFTS)
        val removeList = again.fragment("DraftsFragment").requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        // The item is found by name rather than position because the list may now also hold the
        // opened copy. Each poll searches only the holders that are bound.
        val toRemove = FlowStart.waitFor("draft to remove") {
            (0 until (removeList.adapter?.itemCount ?: 0)).mapNotNull { removeList.findViewHolderForAdapterPosition(it) }
                .firstOrNull { it.itemView.findViewById<TextView>(R.id.draftNameText).text.toString() == saved.name }
        }
        toRemove.itemView.findViewById<View>(R.id.draftOptionsButton).shown(word = true).click()
        // The options dialog is a child of DraftsFragment, so the fragment is looked up again on
        // every poll.
        val options = FlowStart.waitFor("options") {
            again.supportFragmentManager.findFragmentByTag("DraftsFragment")!!.childFragmentManager.findFragmentByTag("DraftsOptionDialog")
        }
        options.requireView().findViewById<TextView>(R.id.draftOptionsRemoveButton).shown(word = true).click()
        val alert = FlowStart.waitFor("remove alert") {
            again.supportFragmentManager.findFragmentByTag("DraftsFragment")!!.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")
        }
        // The positive button confirms the removal.
        alert.requireView().findViewById<TextView>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).click()

        // The draft leaves the list, then its files are deleted.
        FlowStart.waitFor("removal") { saved.dir.takeUnless { it.exists() } }
        assertFalse(drafts.observeDrafts().value.any { it.hasSameTimestamp(saved) })
    }

    @Test
    fun eachSessionThroughTheTrimmerLeavesOneDraftAndTheNewestOpens() {
        FlowStart.start()
        for (name in listOf("morning", "noon", "evening")) {
            FlowStart.open(FlowScreen.TRIMMER, clip("$name.mp4")).apply {
                val trimmer = fragment("VideoTrimmerFragment")
                trimmer.requireView().findViewById<View>(com.fenriro.sdk.editor.R.id.trimmerActionDoneButton).click()
                fragment("EditorFragment")
                FlowStart.close(this)
            }
        }

        // The two sessions before the current one are listed; the newest opens.
        val activity = FlowStart.open(FlowScreen.DRAFTS)
        val list = activity.fragment("DraftsFragment").requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        val item = FlowStart.waitFor("draft item") { list.findViewHolderForAdapterPosition(0) }
        // The count is read before the draft is opened, since opening changes what the drafts
        // screen would hold.
        val listed = list.adapter!!.itemCount
        item.itemView.findViewById<View>(R.id.draftItemThumbnailImage).click()
        FlowStart.waitFor("editor of the draft") { activity.supportFragmentManager.findFragmentByTag("EditorFragment")?.takeIf { it.isResumed } }
        assertEquals(2, listed)
    }

    @Test
    fun discardingTheDraftOnTheCameraRouteOpensTheCamera() {
        FlowStart.start()
        // One closed editor session leaves state behind, so opening the camera route shows the
        // restore alert.
        FlowStart.open(FlowScreen.EDITOR, clip("first.mp4")).apply { fragment("EditorFragment"); FlowStart.close(this) }

        val activity = FlowStart.open(FlowScreen.CAMERA)
        val alert = FlowStart.waitFor("restore alert") { activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
        // The negative button discards that state, after which the camera fragment must appear.
        alert.findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertNegativeButton).click()
        activity.fragment("CameraFragment")
    }
}
