/*
 * End-to-end Robolectric tests of the editor's effect panels, run against the whole SDK. Each test
 * starts an ArCloudStubServer, points the SDK at it through a system property, places a licence
 * and starts the SDK. It then opens VideoCreationActivity on the editor with a 16-byte registered
 * clip and drives it with touches and clicks. The tests check what each panel lists, that a held
 * effect becomes a timed effect in the session, and that a mask which takes a text passes it to
 * the effect player. They also check that colour filters, music and timed effects come back or are
 * absent in restored drafts and new sessions. tearDown undoes Koin, the licence, the property and
 * the server.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.gallery.FlowStart.waitUntil
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.FlowStart.systemBack
import com.fenriro.sdk.gallery.shown
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.params.ExecutionMode
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.effect_player.EffectPlayerFactory
import com.fenriro.sdk.effectplayer.EffectPlayerWrapper
import com.fenriro.sdk.effects.drawer.MaskOnVideoRenderer
import com.fenriro.sdk.effects.mask.MaskDrawableEffect
import com.fenriro.sdk.editor.model.ColorItem
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimedEffectParams
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.veui.ui.widget.TimelineEffectsView
import app.editor.track.MusicEditorViewModel
import java.util.UUID
import com.fenriro.sdk.effects.media.UriEffect
import com.fenriro.sdk.effects.remote.EffectsRemoteDataSource
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.ui.EffectsAdapter
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.arcloud.ArCloudStubServer
import stubs.effectplayer.StandInEffect

@RunWith(RobolectricTestRunner::class)
class EditorEffectsTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets its own running server,
     * and tearDown stops it.
     */
    private val server = ArCloudStubServer().start()

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        // System properties are global to the JVM, so clearing this one keeps the server's URL out
        // of later tests.
        System.clearProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY)
        server.stop()
    }

    private fun touch(view: View, action: Int) {
        // The event is at (1,1), with both its down time and its event time set to now. Idling
        // afterwards runs what the touch posted to the main thread.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openEditor(license: String? = null): VideoCreationActivity {
        // Set before VideoEditorSdk.start below, so the SDK starts with the stub server's list URL
        // already in place.
        System.setProperty(EffectsRemoteDataSource.CLOUD_URL_PROPERTY, server.listUrl)
        // Without an argument the default test licence is placed; otherwise the given licence JSON
        // is used.
        if (license == null) TestLicense.place() else TestLicense.place(license)
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        VideoEditorSdk.start(app)
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        // The clip holds only 16 zero bytes; registerTrack declares a video/avc track for it.
        app.registerTrack(clip, "video/avc", 2_000_000)

        val activity = FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(clip))
        // Stops waiting if the activity is finishing, so a failed start ends the wait early; the
        // assertion message then prints the fragment list.
        waitUntil("editor screen") { activity.getTopFragment()?.tag == "EditorFragment" || activity.isFinishing }
        assertEquals("${activity.supportFragmentManager.fragments}", "EditorFragment", activity.getTopFragment()?.tag)
        // Past the tap debounce of the editor's buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    /**
     * The items currently submitted to the adapter of the shared effects list, whichever panel is
     * open.
     */
    private fun VideoCreationActivity.listed() =
        (findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv).adapter as EffectsAdapter).currentList

    private fun VideoCreationActivity.item(title: String): View {
        val panel = findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        // A measure and a 1000x200 layout give the RecyclerView a size, so it binds view holders
        // that findViewHolderForAdapterPosition can return.
        panel.measure(0, 0)
        panel.layout(0, 0, 1000, 200)
        // indexOfFirst gives -1 for an unknown title, and the !! then throws.
        return panel.findViewHolderForAdapterPosition(listed().indexOfFirst { it.title == title })!!.itemView
    }

    /** The effect is held while the video plays, then the panel is confirmed; the session's newest timed effect. */
    private fun VideoCreationActivity.holdAndApply(item: View): TimedEffectParams {
        // The 300 ms between down and up is how long the effect is held while the video plays.
        touch(item, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        touch(item, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(R.id.playbackControllerDoneButton).shown().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // last() returns the newest TimedEffectParams in the third items, and throws if none has
        // been added.
        return getViewModel<EditorViewModel>().effectsViewModel.state.thirdItems.value
            .filterIsInstance<TimedEffectParams>().last()
    }

    @Test
    fun cloudMasksAreListedInTheEditorAndAHeldOneThatTakesATextOpensTheTextOnMaskAndKeepsTheTextTypedThere() {
        val activity = openEditor()
        val masksButton = activity.findViewById<View>(R.id.editorMaskEffectsBtn)
        // The masks button is clicked only after it becomes visible.
        waitUntil("masks offered") { masksButton.visibility == View.VISIBLE }

        // The masks panel lists the cloud's masks and the bundled ones; a tap downloads a cloud one, which then is held.
        masksButton.shown().performClick()
        // The expected order is the cloud's Beard and Glasses first, then the bundled circle_frame
        // and spotlight.
        waitUntil("masks listed") { activity.listed().map { it.title } == listOf("Beard", "Glasses", "circle_frame", "spotlight") }
        touch(activity.item("Glasses"), MotionEvent.ACTION_DOWN)
        touch(activity.item("Glasses"), MotionEvent.ACTION_UP)
        // The download has finished once this item's effectUri path ends in /Glasses.
        waitUntil("mask downloaded") { activity.listed().first { it.title == "Glasses" }.effectUri.path!!.endsWith("/Glasses") }
        val mask = activity.holdAndApply(activity.item("Glasses"))

        // The applied mask is recorded by its drawable class name, and its additionalInfo carries
        // the downloaded path ending in /Glasses.
        assertEquals("MaskDrawableEffect", mask.drawableClassName)
        assertTrue(mask.additionalInfo, mask.additionalInfo.endsWith("/Glasses"))
        // The activated masks button shows that the session holds a mask.
        assertTrue(masksButton.isActivated)
        // The Glasses take a text (userTextAreas): the text on mask opens once the mask is active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The fragment list in the message is captured when the wait begins, not when it fails.
        waitUntil("text on mask in ${activity.supportFragmentManager.fragments}") { activity.getTopFragment()?.tag == "TextOnMaskFragment" }

        // A text typed there and Done: the held mask keeps it in its text area, and the mask's
        // effect gets it where the mask is drawn (the preview's and the export's mask renderer).
        val textOnMask = activity.getTopFragment()!!.requireView()
        textOnMask.findViewById<EditText>(com.fenriro.sdk.resources4.R.id.editorTextInputText).setText("Hello")
        // Idling for 2 s lets delayed main-thread work run before Done is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        textOnMask.findViewById<View>(com.fenriro.sdk.resources4.R.id.editorTextDoneBtn).shown().performClick()
        waitUntil("text on mask closed") { activity.getTopFragment()?.tag != "TextOnMaskFragment" }
        // single() fails unless the visual stack holds exactly one MaskDrawableEffect.
        val held = GlobalContext.get().get<TimelineEditor>().getState().getVisualStack()
            .map { it.drawable }.filterIsInstance<MaskDrawableEffect>().single()
        // The mask's text is compared as an area-to-text pair: the lenses area holding Hello.
        assertEquals("lenses" to "Hello", held.text?.run { area to text })
        // A 640x360 effect player is created; its current effect is read below as a StandInEffect.
        val player = EffectPlayerFactory.createEffectPlayer(EffectPlayerConfiguration(640, 360))!!
        // The renderer runs with ExecutionMode.SYNCHRONOUS, and the JS calls are read straight
        // after setSource returns.
        MaskOnVideoRenderer(EffectPlayerWrapper(player, EffectConfigParser()), GlobalContext.get().get(), 360, ExecutionMode.SYNCHRONOUS)
            .setSource(held)
        val calls = (player.effectManager().current() as StandInEffect).jsCalls
        // Exactly one JS call is expected: setTextOnMask, whose JSON starts with area lenses and
        // text Hello.
        assertTrue("$calls", calls.singleOrNull().orEmpty().startsWith("setTextOnMask({\"area\":\"lenses\",\"text\":\"Hello\""))
    }

    @Test
    fun licensedVisualEffectsAreListedInTheEditorAndAHeldOneIsAppliedToTheSession() {
        // This licence lists a single ppEffects entry, and the visual panel is then expected to
        // show exactly one item.
        val activity = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"ppEffects":[104]}}""")
        val effectsButton = activity.findViewById<View>(R.id.editorVisualEffectsBtn)

        effectsButton.shown().performClick()
        waitUntil("effects listed") { activity.listed().size == 1 }
        // The title of the single listed item is used as it is, so no effect name is assumed
        // before the class name check.
        val glitch = activity.holdAndApply(activity.item(activity.listed().single().title))

        // The applied effect is identified by its drawable class name, GlitchDrawable.
        assertEquals("GlitchDrawable", glitch.drawableClassName)
        assertTrue(effectsButton.isActivated)
    }

    @Test
    fun aColourFilterChosenInTheEditorIsKeptInTheSessionOnDoneAndTheNoneTileOrBackTakesItOffTheReopenedDraft() {
        val activity = openEditor()
        // The 1 s idle gets past the tap debounce before the Colors panel button is clicked.
        fun VideoCreationActivity.openColors() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            findViewById<View>(R.id.editorLutsEffectsBtn).shown().performClick()
        }
        // Waits for the child of the colour list whose tag is a CheckableArEffect with this name;
        // the None tile has the empty name.
        fun VideoCreationActivity.tile(name: String) = findViewById<RecyclerView>(R.id.editorColorEffectsRv).let { luts ->
            FlowStart.waitFor("tile '$name'") { luts.children.firstOrNull { (it.tag as? CheckableArEffect)?.arEffect?.name == name } }
        }
        // A touch outside the panel confirms it.
        fun VideoCreationActivity.confirm() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // A single ACTION_DOWN is handed straight to the overlay's onTouchEvent, not
            // dispatched through the view tree.
            findViewById<View>(R.id.editorOverlayView).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
        fun VideoCreationActivity.pick(name: String) {
            openColors()
            tile(name).shown().performClick()
            confirm()
        }
        // A reopened draft's Colors shows [name] checked ("" is the None tile); the video has a colour only for a name.
        fun VideoCreationActivity.assertReopenedWith(name: String) {
            openColors()
            // The tile must be checked, and a UriEffect must be in the visual stack exactly when
            // the name is not empty.
            waitUntil("'$name' checked") { (tile(name).tag as CheckableArEffect).isChecked }
            assertEquals(name.isNotEmpty(), GlobalContext.get().get<TimelineEditor>().getState().getVisualStack().any { it.drawable is UriEffect })
            confirm()
        }
        // The editor left, the camera route's 'Restore draft?' confirmed.
        fun restoreOnTheCameraRoute(left: VideoCreationActivity) = FlowStart.close(left).let { FlowStart.open(FlowScreen.CAMERA) }.also { restored ->
            FlowStart.waitFor("restore alert") { restored.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
                .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).shown().performClick()
            // The restored activity is returned once its top fragment is the editor again.
            waitUntil("restored editor in ${restored.supportFragmentManager.fragments}") { restored.getTopFragment()?.tag == "EditorFragment" }
        }

        activity.pick("Warm")
        // The session file under the storage's cache directory must already hold ColorItem("Warm")
        // before the editor is left.
        val session = SessionJsonSerializer.loadEditorEffects(GlobalContext.get().get<EditorStorage>().getCacheDirectory())
        assertEquals(ColorItem("Warm"), session.color)
        // The editor is closed, the camera route is opened and its restore alert is confirmed.
        val restored = restoreOnTheCameraRoute(activity)
        restored.assertReopenedWith("Warm")
        // The None tile, confirmed: reopened in the same app run, the draft has no colour.
        restored.pick("")
        // The draft is restored again after the None tile was confirmed, and it must have no
        // colour.
        val withNone = restoreOnTheCameraRoute(restored)
        withNone.assertReopenedWith("")
        // Warm again, then Colors left by the system Back: after a new start, the draft from DRAFTS has no colour, nor has its export.
        withNone.pick("Warm")
        // Warm was confirmed just before; Colors is opened again and then left by system Back
        // instead of a confirm.
        withNone.openColors()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        withNone.systemBack()
        FlowStart.close(withNone)
        // Another editor session on the same clip is opened, shown and closed before the draft is
        // reopened.
        FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4"))).apply { fragment("EditorFragment"); FlowStart.close(this) }
        // The first draft on the drafts screen is the one reopened.
        val afterStart = FlowStart.reopenFirstDraft()
        afterStart.assertReopenedWith("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Next brings up a save alert in the editor's child fragments; its positive button leads
        // to the cover screen.
        afterStart.findViewById<View>(R.id.editorNextButton).shown().performClick()
        FlowStart.waitFor("save alert") { afterStart.getTopFragment()!!.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
            .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).shown().performClick()
        FlowStart.waitFor("cover") { afterStart.getTopFragment()?.takeIf { it.tag == "ExtendedCoverImageFragment" } }
        // On the cover screen the export state's visual stack must hold no UriEffect, so the
        // export carries no colour either.
        assertTrue(GlobalContext.get().get<EditorStateHolder>().state!!.effects.getVisualStack().none { it.drawable is UriEffect })
    }

    @Test
    fun aNewSessionHasNoneOfADraftsMusicAndTimedEffectsAndTheDraftReopenedAfterANewStartBringsThemBack() {
        // This licence lists two ppEffects entries; Glitch and Slow motion below come from the
        // panels it enables.
        val activity = openEditor("""{"client_id":"test","platforms":["Android"],"veSdk":{"ppEffects":[104,202]}}""")
        val app = RuntimeEnvironment.getApplication()
        // The music editor: a song of the phone placed, the video at 40 %, Done.
        activity.findViewById<View>(R.id.editorMusicBtn).shown().performClick()
        waitUntil("music editor") { activity.getTopFragment()?.tag == "MusicEditorFragment" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A sine WAV written into filesDir is the song placed on the music track.
        val song = Uri.fromFile(MediaFiles.sine(app.filesDir, "song.wav", 8.0, frequency = 1230))
        // The song is added directly through MusicEditorViewModel, and the volume is set to 0.4.
        activity.getViewModel<MusicEditorViewModel>().run { addToTrackList(TrackData(UUID.randomUUID(), "Song", song)); setVolumeLevel(0.4F) }
        activity.getTopFragment()!!.requireView().findViewById<View>(R.id.playbackControllerDoneButton).shown().performClick()
        waitUntil("editor again") { activity.getTopFragment()?.tag == "EditorFragment" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Glitch, Slow motion and the bundled circle_frame mask, each held and confirmed; the editor is left.
        for ((button, title) in listOf(R.id.editorVisualEffectsBtn to "Glitch", R.id.editorTimeEffectsBtn to "Slow motion", R.id.editorMaskEffectsBtn to "circle_frame")) {
            waitUntil("$title offered") { activity.findViewById<View>(button).visibility == View.VISIBLE }
            activity.findViewById<View>(button).shown().performClick()
            waitUntil("$title listed") { activity.listed().any { it.title == title } }
            activity.holdAndApply(activity.item(title))
        }
        FlowStart.close(activity)

        // A new session with another clip holds none of them.
        fun timeline() = GlobalContext.get().get<TimelineEditor>()
        // Simple class names of the drawables, visual stack first and then speed stack.
        fun held() = timeline().getState().run { getVisualStack() + getSpeedStack() }.map { it.drawable.javaClass.simpleName }
        val clip = File(app.filesDir, "other.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 2_000_000)
        val other = FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(clip))
        waitUntil("new editor") { other.getTopFragment()?.tag == "EditorFragment" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Both stacks and the timeline's items (the music) must be empty; the message shows
        // whatever is left.
        waitUntil("nothing held: ${held()}, ${timeline().getItems()}") { held().isEmpty() && timeline().getItems().isEmpty() }
        FlowStart.close(other)

        // The SDK started anew; the first session's draft tapped on the drafts screen.
        val restored = FlowStart.reopenFirstDraft()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Visual stack first, Glitch then the mask, and SlowMotionEffect from the speed stack
        // last.
        waitUntil("restored effects: ${held()}") { held() == listOf("GlitchDrawable", "MaskDrawableEffect", "SlowMotionEffect") }
        assertEquals(listOf(song), timeline().getItems().map { it.uri })
        // The 0.4 set in the music editor comes back as the timeline's progress.
        assertEquals(0.4F, timeline().getProgress())
        // Each panel's button is activated, and the panel opens with its effect's bar.
        for (button in listOf(R.id.editorVisualEffectsBtn, R.id.editorTimeEffectsBtn, R.id.editorMaskEffectsBtn)) {
            waitUntil("activated") { restored.findViewById<View>(button).run { visibility == View.VISIBLE && isActivated } }
            restored.findViewById<View>(button).shown().performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Each panel opens with exactly one bar in the timeline effects view, for the effect
            // restored to it.
            assertEquals(1, restored.findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList.size)
            restored.findViewById<View>(R.id.playbackControllerDoneButton).shown().performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }
}
