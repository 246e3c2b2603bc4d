package com.fenriro.sdk.ve.flow

import android.graphics.PointF
import android.media.AudioTrack
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import com.fenriro.sdk.editor.R
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorModule
import com.dordarix.chatterstreams.VideoEditorPackage
import com.fenriro.sdk.editor.info.TimeBundle
import com.fenriro.sdk.effects.Engine
import com.fenriro.sdk.effects.PlaybackEngine
import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.effects.callback.IndexedBitmapEffect
import com.fenriro.sdk.effects.media.UriEffect
import com.fenriro.sdk.effects.timeline.TimedEffect
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.FlowStart.systemBack
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.media.firstChannel
import com.fenriro.sdk.media.pitch
import com.fenriro.sdk.player.PlayerType
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.TimeLineEditorView
import com.fenriro.sdk.editor.model.TimelineEditor
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.widget.touch.PixelateEffectView
import pixelate.editor.PixelateEffectEditorViewModel
import androidx.lifecycle.ViewModelProvider
import app.editor.track.MusicEditorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** The editor's preview, opened as the host opens it, plays on the engine that the start chooses. */
@RunWith(RobolectricTestRunner::class)
class EditorPreviewPlaybackTest {

    private var editor: ActivityController<VideoCreationActivity>? = null

    @After
    fun tearDown() {
        // Leaving the editor releases its player and the player's threads.
        editor?.pause()?.stop()?.destroy()
        stopKoin()
        TestLicense.clear()
    }

    /** Opens the editor with [clips] clips of 3 s (the first sounding at 440 Hz, the next at 880 Hz); gives the engines that its preview made. */
    private fun openEditor(type: PlayerType?, clips: Int = 1, config: EditorConfig? = null): List<PlaybackEngine> {
        // The licence buys the "rapid" speed effect (201), which gives the editor its time effects panel.
        TestLicense.place("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"ppEffects":[201]}}""")
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        val videos = Array(clips) { Uri.fromFile(MediaFiles.video(app.filesDir, "clip$it.mp4", 3, 440 * (it + 1))) }
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        host.reactContext = com.facebook.react.bridge.ReactApplicationContext(host).apply { onHostResume(host) }
        (VideoEditorPackage().createNativeModules(host.reactContext).single() as VideoEditorModule)
            .openVideoEditor(StartExample.PrintingPromise())
        val koin = GlobalContext.get()
        type?.let { koin.loadModules(listOf(module(override = true) { factory { type } })) }
        config?.let { koin.loadModules(listOf(module(override = true) { single { config } })) }
        // The engine that the start chooses, keeping each player that it makes for the preview.
        val chosen = koin.get<Engine>()
        val made = java.util.Collections.synchronizedList(mutableListOf<PlaybackEngine>())
        koin.loadModules(listOf(module(override = true) { single { Engine { chosen.type.also { made += it } } } }))
        val intent = shadowOf(host).nextStartedActivityForResult.intent
            .putExtra("EXTRA_ENTRY_POINT", FlowScreen.EDITOR)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", videos)
        editor = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup()
        FlowStart.waitFor("EditorFragment") { editor!!.get().getTopFragment()?.takeIf { it.tag == "EditorFragment" } }
        return made
    }

    /**
     * The engine's position, asked on the preview's thread as the editor asks it (the newest one:
     * editors that other tests leave open keep theirs).
     */
    private fun position(engine: PlaybackEngine, thread: Handler = playerThread()) = bundle(engine, thread).time

    private fun playerThread() = Handler(ShadowLooper.getAllLoopers().filter { it.thread.name == "VideoPlayerThread" }.maxBy { it.thread.id })

    private fun bundle(engine: PlaybackEngine, thread: Handler = playerThread()): TimeBundle {
        return FutureTask { engine.currentTimeBundle() ?: TimeBundle(0, 0) }.also { thread.post(it) }.get(5, TimeUnit.SECONDS)
    }

    /** The editor plays as it opens: the position that its engine reports moves on. */
    private fun assertPositionAdvances(made: List<PlaybackEngine>) {
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Robolectric's clock moves only as the main looper idles for time.
        fun movedOn(from: Int) = FlowStart.waitFor("position past $from") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf { it > from }
        }
        movedOn(movedOn(0))
        val viewModel = ViewModelProvider(editor!!.get()).get(EditorViewModel::class.java)
        assertNull(viewModel.playbackErrorEvents.value?.value)
    }

    /** Once a pause has reached the engine: the position that holds while the clock moves on [over]. */
    private fun positionHeld(engine: PlaybackEngine, over: Duration = Duration.ofMillis(500), thread: Handler = playerThread()) = FlowStart.waitFor("position held") {
        val before = position(engine, thread)
        shadowOf(Looper.getMainLooper()).idleFor(over)
        before.takeIf { it == position(engine, thread) }
    }

    /** Back in the editor, its preview plays on from where it [stood]: the position moves on from there and never goes back. */
    private fun assertPlaysOnFrom(stood: Int, engine: PlaybackEngine, thread: Handler) = FlowStart.waitFor("position past $stood") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        position(engine, thread).also { assertTrue("back at $it from $stood", it >= stood) }.takeIf { it > stood }
    }

    /** Pressed through the window at the view's centre, moved [by] px right and down in steps of 10 px, released. */
    private fun press(view: View, by: Int = 0) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }.let { PointF(it[0] + view.width * view.scaleX / 2f, it[1] + view.height * view.scaleY / 2f) }
        val moves = (10..by step 10).map { MotionEvent.ACTION_MOVE to it.toFloat() }
        (listOf(MotionEvent.ACTION_DOWN to 0f) + moves + (MotionEvent.ACTION_UP to by.toFloat())).forEach { (action, moved) ->
            editor!!.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, at.x + moved, at.y + moved, 0))
        }
    }

    /** Dragged in the editor that [open] opens from [view] (on the editor's board), then Done: on the board the view moves as far as its saved place. */
    private fun assertMovesWithItsSavedPlace(view: View, open: () -> View) {
        val viewModel = ViewModelProvider(editor!!.get()).get(EditorViewModel::class.java)
        val effect = view.getTag(R.id.tag_object_effect) as ObjectEffect
        val was = viewModel.findEffect(effect.uuid)!!.coordinatesParams
        val wasAt = PointF(view.x, view.y)
        val top = open()
        press(top.findViewById<ViewGroup>(R.id.timelineEffectEditorBoardView).children.first { it.getTag(R.id.tag_object_effect) == effect }, 60)
        tap(top.findViewById(R.id.playbackControllerDoneButton))
        val saved = FlowStart.waitFor("the effect moved") { viewModel.findEffect(effect.uuid)!!.coordinatesParams.takeIf { it.x > was.x } }
        val board = editor!!.get().findViewById<BoardView>(R.id.editorBoardView)
        val shown = FlowStart.waitFor("its view") { board.children.singleOrNull { it.getTag(R.id.tag_object_effect) == effect } }
        val viewport = board.screenViewport!!
        assertEquals(wasAt.x + (saved.x - was.x) / viewModel.editorSize.width * viewport.width, shown.x, 1f)
        assertEquals(wasAt.y + (saved.y - was.y) / viewModel.editorSize.height * viewport.height, shown.y, 1f)
    }

    /** Two fingers put a third of the mask's square apart across its middle, spread to 2.5 times that through the window, a frame between moves. */
    private fun pinch(mask: ViewGroup) {
        val square = mask.getChildAt(0)
        val at = IntArray(2).also { square.getLocationInWindow(it) }.let { PointF(it[0] + square.width / 2f, it[1] + square.height / 2f) }
        val from = square.width / 6f
        fun send(action: Int, half: Float, fingers: Int = 2) = editor!!.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, fingers,
            Array(fingers) { i -> MotionEvent.PointerProperties().apply { id = i } },
            Array(fingers) { i -> MotionEvent.PointerCoords().apply { x = at.x + if (i == 0) -half else half; y = at.y } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        send(MotionEvent.ACTION_DOWN, from, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, from * (1 + 0.15f * it)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from * 2.5f)
        send(MotionEvent.ACTION_UP, from * 2.5f, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** Pressed through the window at the view's centre, moved [by] px across in steps of 10 px with a frame after each, released. */
    private fun drag(view: View, by: Int) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }.let { PointF(it[0] + view.width / 2f, it[1] + view.height / 2f) }
        val moves = (10..abs(by) step 10).map { MotionEvent.ACTION_MOVE to it * Integer.signum(by) }
        (listOf(MotionEvent.ACTION_DOWN to 0) + moves + (MotionEvent.ACTION_UP to by)).forEach { (action, moved) ->
            editor!!.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, at.x + moved, at.y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    private fun tap(view: View) {
        // the clock past the button's tap debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.shown().performClick()
    }

    private fun playButton() =
        editor!!.get().findViewById<View>(R.id.editorEffectsPlaybackView).findViewById<View>(R.id.playbackControllerPlayButton)

    @Test
    fun theEditorsPreviewPlaysOnTheEngineThatTheStartChooses() {
        val made = openEditor(null)
        // The editor's progress follows the frames that reach the preview (seen while the clip plays).
        var progress = 0
        ViewModelProvider(editor!!.get()).get(EditorViewModel::class.java).currentProgress.observeForever { progress = maxOf(progress, it) }
        assertPositionAdvances(made)
        // The progress comes with the frames, which the player draws only as the clock moves on.
        FlowStart.waitFor("editor progress") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            progress.takeIf { it > 0 }
        }

        // The time effects panel opens paused; its play button pressed: playing on; pressed again: paused.
        // Paused once the pause has reached the engine: the position holds while the clock moves on.
        fun assertPositionHeld() = positionHeld(made.single(), Duration.ofSeconds(1))
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        assertPositionHeld()
        tap(playButton())
        assertPositionAdvances(made)
        tap(playButton())
        assertPositionHeld()
    }

    @Test
    fun theEditorsAndTheMusicEditorsPreviewsPlayAtTheTimelinesVideoVolumeAndADraftsAfterANewStart() {
        val app = RuntimeEnvironment.getApplication()
        FlowStart.start()
        val activity = FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(MediaFiles.video(app.filesDir, "clip.mp4", 3, 440)))
        // Each sound output that a preview writes to; its volume is the one that its player gives it.
        val tracks = java.util.Collections.synchronizedSet(LinkedHashSet<AudioTrack>())
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, _, _ -> tracks += track }
        ShadowAudioTrack.addAudioDataListener(listener)
        fun volumeOfANewOutput(seen: Set<AudioTrack>) = FlowStart.waitFor("a new sound output") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            synchronized(tracks) { tracks.firstOrNull { it !in seen } }
        }.let { ReflectionHelpers.getField<Float>(it, "mLeftVolume") }
        fun seen() = synchronized(tracks) { tracks.toSet() }
        try {
            FlowStart.waitFor("editor") { activity.getTopFragment()?.takeIf { it.tag == "EditorFragment" } }
            assertEquals(1F, volumeOfANewOutput(emptySet()))
            // The music editor's preview plays at the same volume; the video set to 29 %, Done: the editor's preview plays at 29 %.
            var before = seen()
            tap(activity.findViewById(R.id.editorMusicBtn))
            FlowStart.waitFor("music editor") { activity.getTopFragment()?.takeIf { it.tag == "MusicEditorFragment" } }
            tap(activity.getTopFragment()!!.requireView().findViewById(R.id.playbackControllerPlayButton))
            assertEquals(1F, volumeOfANewOutput(before))
            activity.getViewModel<MusicEditorViewModel>().setVolumeLevel(0.29F)
            before = seen()
            tap(activity.getTopFragment()!!.requireView().findViewById(R.id.playbackControllerDoneButton))
            FlowStart.waitFor("editor again") { activity.getTopFragment()?.takeIf { it.tag == "EditorFragment" } }
            assertEquals(0.29F, volumeOfANewOutput(before))
            // Left (kept as a draft when the next session begins); the SDK started anew and the draft reopened: its preview plays at 29 %.
            FlowStart.close(activity)
            FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(MediaFiles.video(app.filesDir, "next.mp4", 3, 880))).apply { fragment("EditorFragment"); FlowStart.close(this) }
            before = seen()
            val restored = FlowStart.reopenFirstDraft()
            FlowStart.waitUntil("the draft's preview at 29 %") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                synchronized(tracks) { tracks.lastOrNull { it !in before } }?.let { ReflectionHelpers.getField<Float>(it, "mLeftVolume") } == 0.29F
            }
            FlowStart.close(restored)
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test
    fun aDraftsPixelateReopenedAfterANewStartIsOnItsExport() {
        val app = RuntimeEnvironment.getApplication()
        FlowStart.start()
        val activity = FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(MediaFiles.video(app.filesDir, "clip.mp4", 3, 440)))
        fun top(tag: String) = FlowStart.waitFor(tag) { activity.getTopFragment()?.takeIf { it.tag == tag } }.requireView()
        top("EditorFragment")
        // Pixelate: a square, Done.
        tap(activity.findViewById(R.id.editorPixelateEffectsBtn))
        val pixelate = activity.getViewModel<PixelateEffectEditorViewModel>()
        FlowStart.waitUntil("pixelate timeline") { pixelate.duration > 0 }
        tap(top("PixelateEditorFragment").findViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).getChildAt(0))
        val mask = pixelate.effects.single()
        tap(top("PixelateEditorFragment").findViewById(R.id.playbackControllerDoneButton))
        top("EditorFragment")
        // Left (kept as a draft when the next session begins); the SDK started anew, the draft reopened from DRAFTS, Next, Save:
        // the export draws the pixelate over its span.
        FlowStart.close(activity)
        FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(MediaFiles.video(app.filesDir, "next.mp4", 3, 880))).apply { fragment("EditorFragment"); FlowStart.close(this) }
        val restored = FlowStart.reopenFirstDraft()
        val editor = restored.getTopFragment()!!
        tap(restored.findViewById(R.id.editorNextButton))
        FlowStart.waitFor("save alert") { editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view }
            .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).shown().performClick()
        FlowStart.waitFor("cover") { restored.getTopFragment()?.takeIf { it.tag == "ExtendedCoverImageFragment" } }
        val exported = GlobalContext.get().get<EditorStateHolder>().state!!.effects.getVisualStack().filter { it.drawable.uuid == mask.uuid.uuid }
        assertEquals(listOf(IndexedBitmapEffect::class), exported.map { it.drawable::class })
        assertEquals(mask.getStartTime().toInt()..(mask.getStartTime() + mask.getEndTime()).toInt(), exported.single().let { it.startTotal..it.endTotal })
        FlowStart.close(restored)
    }

    @Test
    fun aDraftReopenedThroughItsTrimmerHasOnePreviewThatTheColorsPanelsPauseStands() {
        val app = RuntimeEnvironment.getApplication()
        FlowStart.start()
        // A session through the trimmer's Done, kept as a draft when the next session begins.
        FlowStart.open(FlowScreen.TRIMMER, Uri.fromFile(MediaFiles.video(app.filesDir, "clip.mp4", 3, 440))).apply {
            tap(fragment("VideoTrimmerFragment").requireView().findViewById(R.id.trimmerActionDoneButton))
            fragment("EditorFragment")
            FlowStart.close(this)
        }
        FlowStart.open(FlowScreen.EDITOR, Uri.fromFile(MediaFiles.video(app.filesDir, "next.mp4", 3, 880))).apply { fragment("EditorFragment"); FlowStart.close(this) }
        // Reopened: its trimmer over an editor; the trimmer's Done binds a second editor to the same view model.
        val restored = FlowStart.reopenFirstDraft("VideoTrimmerFragment")
        tap(restored.getTopFragment()!!.requireView().findViewById(R.id.trimmerActionDoneButton))
        FlowStart.waitFor("the second editor") { restored.getTopFragment()?.takeIf { it.tag == "EditorFragment" && it.isResumed } }
        // The Colors panel opens paused: the playhead stands.
        tap(restored.findViewById(R.id.editorLutsEffectsBtn))
        val progress = ViewModelProvider(restored).get(EditorViewModel::class.java).currentProgress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val held = progress.value
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(held, progress.value)
        FlowStart.close(restored)
    }

    @Test
    fun thePixelateEditorOpensOverTheEditorsPausedPreviewAndItsDoneMaskOnTheBoardOpensItAgain() {
        val made = openEditor(null)
        assertPositionAdvances(made)
        val engine = made.single()
        val thread = playerThread()
        val activity = editor!!.get()
        fun pixelateEditor() = FlowStart.waitFor("pixelate editor") { activity.getTopFragment()?.takeIf { it.tag == "PixelateEditorFragment" } }
        fun assertPaused() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val paused = position(engine, thread)
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
            assertEquals(paused, position(engine, thread))
        }
        // Pixelate pressed: once its editor is shown, the editor's preview stands while the clock moves on.
        tap(activity.findViewById(R.id.editorPixelateEffectsBtn))
        assertPaused()
        // A square, Done: back in the editor, the board shows the mask, the preview plays on, and a tap on the mask opens
        // Pixelate with it selected.
        val pixelate = activity.getViewModel<PixelateEffectEditorViewModel>()
        FlowStart.waitUntil("pixelate timeline") { pixelate.duration > 0 }
        tap(pixelateEditor().requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).getChildAt(0))
        val mask = pixelate.effects.single()
        // Two fingers spread on it: it grows about its centre.
        val square = pixelateEditor().requireView().findViewById<ViewGroup>(R.id.timelineEffectEditorBoardView).children.single { it is PixelateEffectView } as ViewGroup
        fun centre() = IntArray(2).also { square.getChildAt(0).getLocationInWindow(it) }.let { PointF(it[0] + square.getChildAt(0).width / 2f, it[1] + square.getChildAt(0).height / 2f) }
        val (wasCentre, wasWidth) = centre() to square.getChildAt(0).width
        pinch(square)
        val grown = square.getChildAt(0).width / wasWidth.toFloat()
        assertTrue("grown $grown times", grown > 2f)
        assertEquals(wasCentre.x, centre().x, 3f)
        assertEquals(wasCentre.y, centre().y, 3f)
        val stood = position(engine, thread)
        tap(pixelateEditor().requireView().findViewById(R.id.playbackControllerDoneButton))
        val board = activity.findViewById<BoardView>(R.id.editorBoardView)
        val shown = FlowStart.waitFor("the mask shown") { board.children.singleOrNull { it is PixelateEffectView && it.isShown && it.width > 0 } }
        // Saved grown about its centre, and shown on the editor's board where and as large as it is saved.
        val was = mask.coordinatesParams
        val saved = ViewModelProvider(activity).get(EditorViewModel::class.java).let { it.findEffect(mask.uuid)!!.coordinatesParams to it.editorSize }
        // (3 px of Pixelate's board)
        val near = was.width / wasWidth * 3
        assertEquals(was.width * grown, saved.first.width, near)
        assertEquals(was.x + was.width / 2, saved.first.x + saved.first.width / 2, near)
        val viewport = board.screenViewport!!
        assertEquals(saved.first.width / saved.second.width * viewport.width, (shown as ViewGroup).getChildAt(0).width.toFloat(), 1f)
        assertEquals(saved.first.x / saved.second.width * viewport.width + (board.width - viewport.width) / 2f, shown.x, 1f)
        assertPlaysOnFrom(stood, engine, thread)
        // The mask tapped opens Pixelate with it selected; there it is dragged, Done.
        assertMovesWithItsSavedPlace(shown) {
            press(shown)
            pixelateEditor()
            FlowStart.waitUntil("the mask selected") { activity.getViewModel<PixelateEffectEditorViewModel>().effects.filterIsInstance<ObjectEffect.PixelateEffect>().singleOrNull { it.selected }?.uuid == mask.uuid }
            assertPaused()
            pixelateEditor().requireView()
        }
        // The mask's track (what the preview and the export draw) has the saved place and span; so it has after a drag on the
        // object editor's board (opened for a new text, its board shows the mask too), Done, and after the start of the mask's
        // item on Pixelate's timeline (Pixelate opened again) is dragged right, Done.
        val viewModel = ViewModelProvider(activity).get(EditorViewModel::class.java)
        fun assertTrackAsSaved() = viewModel.findEffect(mask.uuid)!!.also { saved ->
            val track = GlobalContext.get().get<TimelineEditor>().getTrackById(mask.uuid.uuid)!!
            val quad = (track.drawable as IndexedBitmapEffect).renderParamsProvider.buffer
            val span = saved.getStartTime().toInt().let { listOf(it, it + saved.getEndTime().toInt()) }
            assertEquals(listOf(saved.coordinatesParams.x, saved.coordinatesParams.y) + span, listOf(quad[0], quad[1], track.startTotal, track.endTotal))
        }
        val before = assertTrackAsSaved()
        tap(activity.findViewById(R.id.editorTextBtn))
        FlowStart.waitFor("text editor") { activity.getTopFragment()?.takeIf { it.tag == "TextOnVideoFragment" } }.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("Hi")
        tap(activity.findViewById(R.id.editorTextDoneBtn))
        val objects = FlowStart.waitFor("object editor") { activity.getTopFragment()?.takeIf { it.tag == "ObjectEffectEditorFragment" } }.requireView()
        press(FlowStart.waitFor("the mask there") { objects.findViewById<ViewGroup>(R.id.timelineEffectEditorBoardView).children.firstOrNull { it.getTag(R.id.tag_object_effect) == mask } }, 60)
        tap(objects.findViewById(R.id.playbackControllerDoneButton))
        FlowStart.waitUntil("the mask moved") { viewModel.findEffect(mask.uuid)!!.coordinatesParams.x > before.coordinatesParams.x }
        assertTrackAsSaved()
        tap(activity.findViewById(R.id.editorPixelateEffectsBtn))
        val item = FlowStart.waitFor("its item") { pixelateEditor().requireView().findViewById<ViewGroup>(R.id.timelineEffectContainerView).children.firstOrNull { it.isSelected } }
        drag((item as ViewGroup).getChildAt(0), 80)
        tap(pixelateEditor().requireView().findViewById(R.id.playbackControllerDoneButton))
        FlowStart.waitUntil("the span saved") { viewModel.findEffect(mask.uuid)!!.getStartTime() > before.getStartTime() }
        assertTrackAsSaved()
    }

    @Test
    fun aTextDoneInTheObjectEditorStandsOnTheBoardWhereItIsSavedAndThePreviewPlaysOn() {
        val made = openEditor(null)
        assertPositionAdvances(made)
        val thread = playerThread()
        val activity = editor!!.get()
        fun top(tag: String) = FlowStart.waitFor(tag) { activity.getTopFragment()?.takeIf { it.tag == tag } }.requireView()
        tap(activity.findViewById(R.id.editorTextBtn))
        top("TextOnVideoFragment").findViewById<EditText>(R.id.editorTextInputText).setText("Morning swim at 7")
        tap(activity.findViewById(R.id.editorTextDoneBtn))
        val done = top("ObjectEffectEditorFragment").findViewById<View>(R.id.playbackControllerDoneButton)
        val stood = position(made.first(), thread)
        tap(done)
        // Back in the editor: the text is shown on the board at the playhead, and the preview plays on.
        val board = activity.findViewById<ViewGroup>(R.id.editorBoardView)
        val text = FlowStart.waitFor("the text shown") { board.children.singleOrNull { it.getTag(R.id.tag_object_effect) != null && it.isShown } }
        assertPlaysOnFrom(stood, made.first(), thread)
        // The text tapped opens the object editor; there it is dragged, Done.
        assertMovesWithItsSavedPlace(text) { press(text); top("ObjectEffectEditorFragment") }
    }

    @Test
    fun backFromAPollsDoneOnePreviewPlaysOnFromWhereItStoodAndThePanelsPauseStopsIt() {
        val made = openEditor(null, config = EditorConfig(1500, supportsInteractionPoll = true))
        assertPositionAdvances(made)
        val activity = editor!!.get()
        val threads = mutableListOf(playerThread())
        tap(activity.findViewById(R.id.editorInteractionsBtn))
        val sheet = FlowStart.waitFor("interactions sheet") {
            activity.supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")?.view?.takeIf { it.isAttachedToWindow && it.width > 0 }
        }
        tap(sheet.findViewById<RecyclerView>(R.id.editorInteractionsRecyclerView).getChildAt(0))
        val poll = FlowStart.waitFor("poll") { activity.getTopFragment()?.takeIf { it.tag == "InteractionOnVideoFragment" } }.requireView()
        poll.findViewById<EditText>(R.id.pollQuestionView).setText("Coffee?")
        val stood = ViewModelProvider(activity).get(EditorViewModel::class.java).editorPositionEvents.value!!
        tap(poll.findViewById(R.id.editorInteractionDoneBtn))
        // Back in the editor: its new preview plays on from where the editor stopped.
        FlowStart.waitFor("EditorFragment") { activity.getTopFragment()?.takeIf { it.tag == "EditorFragment" && it.view != null } }
        val engine = FlowStart.waitFor("the new preview") { made.getOrNull(1) }
        threads += playerThread()
        assertPlaysOnFrom(stood, engine, threads.last())
        // The old preview's thread is released: it ends.
        FlowStart.waitFor("the old preview's thread ended") { threads.first().looper.thread.takeUnless { it.isAlive } }
        // The time effects panel's pause stands the preview.
        tap(activity.findViewById(R.id.editorTimeEffectsBtn))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val held = position(engine, threads.last())
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertEquals(held, position(engine, threads.last()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMainScreenPlaysAgainAfterAPanelsDoneOrCancelOrTheSystemBack() {
        val made = openEditor(null)
        assertPositionAdvances(made)
        val engine = made.single()
        fun leaveBy(button: Int): () -> Unit = { tap(editor!!.get().findViewById<View>(R.id.editorEffectsPlaybackView).findViewById(button)) }
        // A panel opened (its preview paused), left without its Play: the main screen, which has no Play, plays on from there.
        for ((panel, leave) in listOf(R.id.editorTimeEffectsBtn to leaveBy(R.id.playbackControllerDoneButton),
                R.id.editorMaskEffectsBtn to leaveBy(R.id.playbackControllerCancelButton), R.id.editorLutsEffectsBtn to { editor!!.get().systemBack() })) {
            tap(editor!!.get().findViewById(panel))
            val stood = positionHeld(engine)
            leave()
            assertPlaysOnFrom(stood, engine, playerThread())
            // and goes on playing: its thread draws what the panel left.
            repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
            assertPlaysOnFrom(position(engine), engine, playerThread())
        }
    }

    @Test
    fun backFromTheCoverScreensCancelOrTheSystemBackThePreviewPlaysOnFromWhereItStood() {
        val made = openEditor(null)
        assertPositionAdvances(made)
        val (engine, thread) = made.first() to playerThread()
        val activity = editor!!.get()
        // Next (the preview paused), the cover screen's Cancel; again, then the system Back there: the editor's preview plays on.
        for (leave in listOf<() -> Unit>({ tap(activity.findViewById(R.id.extendedCoverImageCancelButton)) }, { activity.systemBack() })) {
            tap(activity.findViewById(R.id.editorNextButton))
            FlowStart.waitFor("the cover screen") { activity.getTopFragment()?.takeIf { it.tag == "ExtendedCoverImageFragment" } }
            val stood = positionHeld(engine, thread = thread)
            leave()
            assertPlaysOnFrom(stood, engine, thread)
        }
    }

    @Test
    fun afterPixelatesDoneThePreviewDrawsItsMaskAndTheColourPickedNext() {
        assertPositionAdvances(openEditor(null))
        val activity = editor!!.get()
        val stacks = GlobalContext.get().get<TimelineEditor>()
        // The visual effects that the editor's preview thread (not Pixelate's) draws, read there.
        val thread = playerThread()
        fun drawn() = FutureTask { ReflectionHelpers.getField<List<TimedEffect<*>>>(thread.looper.thread, "audioEffects").toList() }
            .also { thread.post(it) }.get(5, TimeUnit.SECONDS)
        tap(activity.findViewById(R.id.editorPixelateEffectsBtn))
        val pixelate = activity.getViewModel<PixelateEffectEditorViewModel>()
        FlowStart.waitUntil("pixelate timeline") { pixelate.duration > 0 }
        val top = FlowStart.waitFor("pixelate editor") { activity.getTopFragment()?.takeIf { it.tag == "PixelateEditorFragment" } }.requireView()
        tap(top.findViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).getChildAt(0))
        val mask = pixelate.effects.single()
        tap(top.findViewById(R.id.playbackControllerDoneButton))
        FlowStart.waitUntil("the mask drawn") { stacks.getTrackById(mask.uuid.uuid)?.let { it in drawn() } == true }
        // Then a colour picked in the Colors panel: the preview draws it too.
        tap(activity.findViewById(R.id.editorLutsEffectsBtn))
        val luts = activity.findViewById<RecyclerView>(R.id.editorColorEffectsRv)
        tap(FlowStart.waitFor("Warm") { luts.children.firstOrNull { (it.tag as? CheckableArEffect)?.arEffect?.name == "Warm" } })
        FlowStart.waitUntil("Warm drawn") { drawn().any { it.drawable is UriEffect } }
    }

    @Test
    fun theEditorsPreviewPlaysOnTheOwnMultiTrackEngine() {
        // Sound threads that an earlier test in this JVM left are not this editor's.
        fun soundThreads() = Thread.getAllStackTraces().keys.filter { it.javaClass.simpleName == "AudioOutputThread" }
        val earlier = soundThreads()
        val made = openEditor(PlayerType.AV)
        assertEquals("MultiTrackPlayer", made.single().javaClass.simpleName)
        assertPositionAdvances(made)
        // Paused (the time effects panel opens paused), the timeline dragged to the start, and Play once the
        // start's frame is shown and its first sound decoded: the preview plays on from there.
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView).onProgressChangedCallback(0)
        FlowStart.waitFor("the start shown") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(made.single()).takeIf { it == 0 }
        }
        Thread.sleep(1_000)
        tap(playButton())
        assertPositionAdvances(made)

        // Leaving the editor ends the engine's sound threads too.
        editor!!.pause().stop().destroy().also { editor = null }
        FlowStart.waitFor("sound threads ended") {
            (soundThreads() - earlier.toSet()).isEmpty().takeIf { it }
        }
    }

    @Test
    fun theOwnEnginePlaysEachOfTwoClipsAndSeeksIntoTheFirst() {
        val made = openEditor(PlayerType.AV, clips = 2)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // The progress goes through the first clip (window 0 past its start), then the second, then the
        // first again as the preview loops (each past its start, so the first clip's slot already
        // decodes again from its start).
        val seen = mutableListOf<TimeBundle>()
        FlowStart.waitFor("both clips played") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            seen += bundle(engine)
            seen.takeIf { it.filter { b -> b.time > 500 }.zipWithNext().count { (a, b) -> a.window != b.window } == 2 }
        }
        // From clip to clip without a jump: on the looped 6 s timeline, each sample (20 ms apart) at most 0.3 s on.
        val onTimeline = seen.map { it.window * 3000 + it.time }
        assertTrue("$onTimeline", onTimeline.zipWithNext().all { (a, b) -> Math.floorMod(b - a, 6000) <= 300 })
        // Paused, the timeline dragged to 1.5 s: the first clip's frame there (within a frame, 10 fps, either side:
        // the engine takes a frame within one frame of the target as the seek's) is shown.
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        val timeline = editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView)
        timeline.onProgressChangedCallback(1500)
        var last: TimeBundle? = null
        fun shown(window: Int, ms: Int) = runCatching {
            FlowStart.waitFor("$window:$ms shown") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                bundle(engine).also { last = it }.takeIf { it.window == window && it.time in ms - 100..ms + 100 }
            }
        }.getOrElse { throw AssertionError("${it.message}, $last shown") }
        shown(0, 1500)
        // Dragged (0.1 s a step) back to 0.3 s, then into the second clip past 3.3 s and back to it: the
        // engine shows the clip and the time where the finger lifts.
        fun drag(vararg through: Int) = through.toList().zipWithNext { from, to -> if (from < to) from..to step 100 else from downTo to step 100 }
            .flatten().forEach { timeline.onProgressChangedCallback(it); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        drag(1500, 300)
        shown(0, 300)
        drag(300, 3800, 3300)
        shown(1, 300)
    }

    @Test
    fun theOwnEnginePlaysOnFromWhereAPausedDragEnded() {
        val made = openEditor(PlayerType.AV)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Paused (the time effects panel opens paused), the timeline dragged to 1.5 s and its frame shown; the
        // frames decoded after it wait while the pause lasts (a second, on the clock as the decoder goes on).
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView).onProgressChangedCallback(1500)
        fun shownAfter(what: String, found: (Int) -> Boolean) = FlowStart.waitFor(what) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf(found)
        }
        val shown = shownAfter("1.5 s shown") { it in 1400..1600 }
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // Play: the preview goes on from there a frame (10 fps) at a time, not several frames at once.
        tap(playButton())
        val next = shownAfter("position past $shown") { it > shown }
        assertTrue("$shown, then $next", next <= shown + 200)
    }

    @Test
    fun theOwnEngineShowsAClipsLastFramesAfterAPausedDragIntoThem() {
        val made = openEditor(PlayerType.AV, clips = 2)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Paused, the timeline dragged to 2.7 s (the first clip's last three frames at 10 fps: 2.7, 2.8, 2.9 s), its
        // frame shown, and a second for the decoder to reach the clip's end while the pause lasts.
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView).onProgressChangedCallback(2700)
        FlowStart.waitFor("2.7 s shown") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            bundle(engine).takeIf { it.window == 0 && it.time in 2600..2800 }
        }
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // Play: the first clip's last frame (2.9 s) is shown before the second clip.
        tap(playButton())
        val seen = mutableListOf<TimeBundle>()
        FlowStart.waitFor("the second clip shown") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            seen += bundle(engine)
            seen.takeIf { it.last().window == 1 }
        }
        assertTrue("$seen", seen.any { it.window == 0 && it.time >= 2900 })
    }

    @Test
    fun theOwnEngineChangesClipsOnTheFirstPassWithoutAHold() {
        val made = openEditor(PlayerType.AV, clips = 2)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Sampled 20 ms apart until the second clip plays on: the first clip's last frame stands about a frame
        // (10 fps), as every other frame does.
        val seen = mutableListOf<TimeBundle>()
        FlowStart.waitFor("the second clip played") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            seen += bundle(engine)
            seen.takeIf { it.last().window == 1 && it.last().time > 0 }
        }
        val held = seen.count { it == seen.last { b -> b.window == 0 } }
        assertTrue("the first clip's last frame stood ${held * 20} ms", held <= 8)
    }

    @Test
    fun playAfterTheMasksPanelsPauseMovesOnWithinTwoFrames() {
        val made = openEditor(null)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Played past 1 s: a seek there would decode the clip again from its start (its one key frame).
        FlowStart.waitFor("position past 1 s") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf { it > 1000 }
        }
        // The masks panel opens paused; Play: the position moves on within two frames (10 fps) of the clock.
        tap(editor!!.get().findViewById(R.id.editorMaskEffectsBtn))
        val paused = positionHeld(engine)
        tap(playButton())
        val tapped = SystemClock.uptimeMillis()
        FlowStart.waitFor("position past $paused") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf { it > paused }
        }
        val still = SystemClock.uptimeMillis() - tapped
        assertTrue("stood $still ms", still <= 200)
    }

    @Test
    fun theMasksPanelOpensWithItsPlayheadWhereThePreviewIs() {
        val made = openEditor(PlayerType.AV)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        FlowStart.waitFor("position past 1 s") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf { it > 1000 }
        }
        // The clock held (no frame due), the last position reported reaches the screen before the masks button is pressed,
        // as on a device; the panel pauses there (the own engine reports nothing more): its timeline's playhead stands there.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        editor!!.get().findViewById<View>(R.id.editorMaskEffectsBtn).shown().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val paused = ViewModelProvider(editor!!.get()).get(EditorViewModel::class.java).currentProgress.value!!
        val seekBar = editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView).findViewById<android.widget.SeekBar>(R.id.timelineSeekBar)
        assertEquals("$paused ms of 3000", paused / 3000.0, seekBar.progress.toDouble() / seekBar.max, 0.02)
    }

    @Test
    fun playAfterADragMovesOnWithinAFewFrames() {
        val made = openEditor(null)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // Paused (the time effects panel opens paused), the timeline dragged (0.1 s a step) to 1.5 s: each step a
        // seek, which decodes the clip again from its start (its one key frame).
        tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
        val timeline = editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView)
        (0..1500 step 100).forEach { timeline.onProgressChangedCallback(it); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // Play: the position moves on from there within a few frames (10 fps) of the clock.
        tap(playButton())
        val tapped = SystemClock.uptimeMillis()
        FlowStart.waitFor("position past 1.5 s") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            position(engine).takeIf { it > 1500 }
        }
        val still = SystemClock.uptimeMillis() - tapped
        assertTrue("stood $still ms", still <= 300)
    }

    @Test
    fun theOwnEnginePlaysAClipsSoundAfterAPausedDragNearItsEnd() {
        val made = openEditor(PlayerType.AV, clips = 2)
        val engine = FlowStart.waitFor("preview engine") { made.singleOrNull() }
        // The pitch of each write to the sound output that holds sound, by the zero crossings of its first channel.
        val heard = java.util.Collections.synchronizedList(mutableListOf<Int>())
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
            val first = firstChannel(data, format)
            if ((first.maxOfOrNull { abs(it) } ?: 0) > 1000) heard += pitch(first, format.sampleRate)
        }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            // Paused, the timeline dragged to 5.7 s (the second clip's last 0.3 s) and its frame shown, Play: the second clip's sound
            // plays first, and the preview goes on into its next pass; three times. Then dragged to 2.95 s, into the first clip's last
            // frame (10 fps): that frame shown, Play: the first clip's sound first, then the second clip. Then to 5.95 s, into the last
            // clip's last frame, 50 ms before the timeline's end: its sound first, then the first clip as the preview loops.
            tap(editor!!.get().findViewById(R.id.editorTimeEffectsBtn))
            listOf(5700, 5700, 5700, 2950, 5950).forEachIndexed { round, ms ->
                val clip = ms / 3000
                editor!!.get().findViewById<TimeLineEditorView>(R.id.editorTimeLineView).onProgressChangedCallback(ms)
                FlowStart.waitFor("$ms ms shown") {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    bundle(engine).takeIf { it.window == clip && it.time in ms % 3000 - 100..ms % 3000 + 100 }
                }
                // The first time, a second for the sound to be sought there too (each clip's first decode runs ffmpeg).
                if (round == 0) Thread.sleep(1_000)
                heard.clear()
                tap(playButton())
                FlowStart.waitFor("the next clip") {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    bundle(engine).takeIf { it.window != clip }
                }
                assertTrue("$ms: $heard", heard.firstOrNull()?.let { it in 400 * (clip + 1)..480 * (clip + 1) } == true)
                tap(playButton())
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }
}
