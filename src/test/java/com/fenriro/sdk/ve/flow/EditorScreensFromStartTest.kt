package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.gallery.FlowStart.waitUntil
import com.fenriro.sdk.gallery.FlowStart.backStack
import com.fenriro.sdk.gallery.FlowStart
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.util.Range
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.ImageView
import android.webkit.MimeTypeMap
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.effect.Effect3
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.editor.model.StickerParams
import com.fenriro.sdk.editor.model.TrimmerAction
import com.fenriro.sdk.editor.model.VisualEffectParams
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.stickers.GiphyClientProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.giphy.GiphyStubServer
import java.io.File
import java.time.Duration
import java.util.UUID

/** The editor's screens, each opened the way the host opens the SDK and the user taps through it. */
@RunWith(RobolectricTestRunner::class)
class EditorScreensFromStartTest {

    private val giphy = GiphyStubServer().start()

    @After
    fun tearDown() {
        giphy.stop()
        System.clearProperty(GiphyClientProvider.BASE_URL_PROPERTY)
        stopKoin()
        TestLicense.clear()
    }

    /** VideoCreationActivity at an entry point with a 6 s clip, as the host opens it. */
    private fun open(
        entryPoint: FlowScreen,
        license: () -> Unit = { TestLicense.place() },
        hostConfig: EditorConfig? = null
    ): VideoCreationActivity {
        license()
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        System.setProperty(GiphyClientProvider.BASE_URL_PROPERTY, giphy.baseUrl)
        VideoEditorSdk.start(app)
        // The host's own editor configuration, where a test needs another one.
        hostConfig?.let { config -> loadKoinModules(module(override = true) { single { config } }) }
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 6_000_000)
        val intent = Intent(app, VideoCreationActivity::class.java)
            .putExtra("EXTRA_ENTRY_POINT", entryPoint)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
        return Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
    }

    private fun VideoCreationActivity.waitFor(tag: String) =
        waitUntil("$tag in ${supportFragmentManager.fragments}") { getTopFragment()?.tag == tag }

    /** The clock past the tap debounce, as on a device, whose clock runs from boot; then a tap on the shown control, with its [word]. */
    private fun VideoCreationActivity.tap(view: View, word: Boolean = true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.shown(word).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sessionFile() = GlobalContext.get().get<CacheDirectoryProvider>().getCacheDirectory()!!

    private fun VideoCreationActivity.openStickers(): View {
        waitFor("EditorFragment")
        tap(findViewById(R.id.editorStickersBtn))
        waitUntil("sticker sheet in ${supportFragmentManager.fragments}") {
            supportFragmentManager.findFragmentByTag("EditorStickersDialog")?.view != null
        }
        return supportFragmentManager.findFragmentByTag("EditorStickersDialog")!!.requireView()
    }

    /** The stand-in's "dog" sticker tapped in the sticker sheet once its three stickers are loaded. */
    private fun VideoCreationActivity.pickTheDogSticker() {
        val list = openStickers().findViewById<RecyclerView>(R.id.editorStickersRv)
        fun loaded() = list.children.filter { it.getTag(R.id.tag_editor_sticker_data) != null }
        waitUntil("stickers from the stand-in") { loaded().count() == 3 }
        tap(loaded().first { (it.getTag(R.id.tag_editor_sticker_data) as StickerParams).id == "dog" }, word = false)
    }

    @Test
    fun aStickerPickedFromTheStandInGoesOnTheVideoAndIntoTheSession() {
        val activity = open(FlowScreen.EDITOR)
        activity.pickTheDogSticker()

        val sticker = activity.objectEditorDone().single()
        assertEquals("Blue dog", (sticker as VisualEffectParams.StickerEffectParams).title)
        // It is on the editor's board, and on Next on the export's visual stack.
        assertEquals(listOf(sticker.uuid), activity.boardEffects().map { it.uuid })
        assertEquals(listOf(sticker.uuid.uuid), activity.exportedOverlays())
    }

    /** The effects on the editor's board. */
    private fun VideoCreationActivity.boardEffects() =
        ViewModelProvider(this).get(EditorViewModel::class.java).objectEffects.value.orEmpty()

    /** The editor's Next: the uuids of what the export draws over the video (texts, stickers). */
    private fun VideoCreationActivity.exportedOverlays(): List<UUID> {
        tap(findViewById(R.id.editorNextButton))
        waitFor("ExtendedCoverImageFragment")
        return GlobalContext.get().get<EditorStateHolder>().state!!.effects.getVisualStack().map { it.drawable.uuid }
    }

    /** The object editor (under the text editor or sticker sheet) is left with Done: the session's object effects. */
    private fun VideoCreationActivity.objectEditorDone(): List<VisualEffectParams> {
        waitFor("ObjectEffectEditorFragment")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(getTopFragment()!!.requireView().findViewById(R.id.playbackControllerDoneButton))
        waitFor("EditorFragment")
        return SessionJsonSerializer.loadEditorEffects(sessionFile()).objectEffects
    }

    @Test
    fun withTheStandInDownTheStickerSheetShowsTheConnectionError() {
        giphy.stop()
        val activity = open(FlowScreen.EDITOR)
        val sheet = activity.openStickers()

        waitUntil("no connection shown") { sheet.findViewById<View>(R.id.editorStickersNoConnection).visibility == View.VISIBLE }
    }

    @Test
    fun aTrimAndASplitInTheTrimmerReachTheEditorsRanges() {
        val activity = open(FlowScreen.TRIMMER)
        activity.waitFor("VideoTrimmerFragment")
        val trimmer = activity.getTopFragment()!!
        val actions = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
        val done = trimmer.requireView().findViewById<View>(R.id.trimmerActionDoneButton)

        // Trim: the handles dragged to 1 s and 5 s, then Done.
        activity.tap(actions.children.first { it.tag == TrimmerAction.TRIM })
        trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView).actionCallback!!
            .onRangeChanged(Range(1_000L, 5_000L), 1_000L, true)
        activity.tap(done)
        // Split at 2.5 s into the trimmed clip: the timeline's playhead moved there, then Split.
        ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java).onVideoPositionChanged(2_500L, 2_500L)
        activity.tap(actions.children.first { it.tag == TrimmerAction.SPLIT })
        // Done goes on to the editor with the ranges.
        activity.tap(done)

        activity.waitFor("EditorFragment")
        val args = activity.getTopFragment()!!.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!
        assertEquals(listOf(1_000L to 3_500L, 3_501L to 5_000L), args.videoRanges.data.map { it.playFromMs to it.playToMs })
    }

    @Test
    fun aGalleryImagePickedOnTheCoverScreenBecomesTheCover() {
        val activity = open(FlowScreen.EDITOR)
        activity.waitFor("EditorFragment")
        activity.tap(activity.findViewById(R.id.editorNextButton))
        activity.waitFor("ExtendedCoverImageFragment")

        // The gallery hands back a picture (the player that draws frames is a native renderer).
        val picture = File(activity.filesDir, "picture.png").also { MediaFiles.ffmpeg("-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", it.path) }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        activity.tap(activity.findViewById(R.id.extendedCoverImageChooseGalleryButton))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        activity.tap(activity.findViewById(R.id.extendedCoverImageDoneButton))

        val cover = GlobalContext.get().get<EditorStateHolder>().state!!.coverUri
        assertTrue("$cover", cover.path != picture.path && File(cover.path!!).readBytes().contentEquals(picture.readBytes()))
    }

    @Test
    fun theCoverScreensCancelAndTheSystemBackThereGoBackToTheEditor() {
        // Through the trimmer's Done the editor saves drafts.
        val activity = open(FlowScreen.TRIMMER)
        activity.waitFor("VideoTrimmerFragment")
        activity.tap(activity.findViewById(R.id.trimmerActionDoneButton))
        activity.waitFor("EditorFragment")
        val editor = activity.getTopFragment()!!
        fun alert() = editor.childFragmentManager.findFragmentByTag("EditorAlertDialogFragment")?.view
        val stood = activity.backStack()
        // Next, "Save draft?" Save, then the cover screen's Cancel; again, then the system Back there: the editor as it stood.
        for (leave in listOf<() -> Unit>({ activity.tap(activity.findViewById(R.id.extendedCoverImageCancelButton)) }, { activity.onBackPressed() })) {
            activity.tap(activity.findViewById(R.id.editorNextButton))
            activity.tap(FlowStart.waitFor("save alert") { alert() }.findViewById(com.fenriro.sdk.core.ui.R.id.alertPositiveButton))
            activity.waitFor("ExtendedCoverImageFragment")
            leave()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(stood, activity.backStack())
            waitUntil("the save alert gone") { alert() == null }
        }
        // Back in the editor keeps its rules: with the draft saved, "Reset all?".
        activity.onBackPressed()
        FlowStart.waitFor("reset alert") { alert() }
    }

    @Test
    fun aTimeEffectHeldInTheEditorIsInTheSessionJson() {
        // The test's licence buys the "rapid" speed effect (201).
        val activity = open(FlowScreen.EDITOR, license = {
            TestLicense.place("""{"client_id":"test","platforms":["Android"],"veSdk":{"supportsPiP":true,"ppEffects":[201]}}""")
        })
        activity.waitFor("EditorFragment")
        activity.tap(activity.findViewById(R.id.editorTimeEffectsBtn))
        val list = activity.findViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        waitUntil("time effects listed") { list.childCount == 1 }

        // Held from 0 s; the playback (the native renderer's) reaches 2 s; let go; Done.
        val effect = list.getChildAt(0)
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ViewModelProvider(activity).get(EditorViewModel::class.java).onProgressChanged(2_000)
        effect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        activity.tap(activity.findViewById<View>(R.id.editorEffectsPlaybackView).findViewById(R.id.playbackControllerDoneButton))

        val stored = SessionJsonSerializer.loadEditorEffects(sessionFile()).visualEffects
        assertEquals(listOf("RapidEffect" to (0L to 2_000L)), stored.map { it.drawableClassName to (it.startOnTimelineMs to it.effectDurationMs) })
    }

    /** The kind at [index] of the editor's interactions sheet tapped; its screen, given the window's insets as on a device. */
    private fun VideoCreationActivity.openInteraction(index: Int): View {
        waitFor("EditorFragment")
        tap(findViewById(R.id.editorInteractionsBtn))
        waitUntil("interactions sheet") { supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")?.view?.let { it.isAttachedToWindow && it.width > 0 } == true }
        tap(supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")!!.requireView()
            .findViewById<RecyclerView>(R.id.editorInteractionsRecyclerView).getChildAt(index), word = false)
        waitFor("InteractionOnVideoFragment")
        return getTopFragment()!!.requireView().apply { dispatchApplyWindowInsets(WindowInsets.Builder().build()) }
    }

    @Test
    fun aPollAndAnInterestBuiltFromTheEditorsInteractionsGoOnTheVideo() {
        val activity = open(FlowScreen.EDITOR, hostConfig = EditorConfig(1500, supportsInteractionPoll = true, supportsInteractionInterest = true))
        // The kind at [index] of the interactions sheet (poll, interest), its [field] filled in (pasted, or
        // [typed] letter by letter: it keeps them, in a colour that shows on its white field), Done.
        fun build(index: Int, field: Int, text: String, typed: Boolean = false) {
            val screen = activity.openInteraction(index)
            val input = screen.findViewById<EditText>(field)
            if (typed) {
                text.forEach { letter ->
                    input.text.append(letter)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                }
                assertEquals(text, input.text.toString())
                assertTrue(Integer.toHexString(input.currentTextColor), Color.luminance(input.currentTextColor) < 0.5F)
            } else {
                input.setText(text)
            }
            activity.tap(screen.findViewById(R.id.editorInteractionDoneBtn))
        }
        build(0, R.id.pollQuestionView, "Coffee?")
        build(1, R.id.interestEditView, "Surfing", typed = true)

        activity.waitFor("EditorFragment")
        val effects = ViewModelProvider(activity).get(EditorViewModel::class.java).objectEffects.value.orEmpty()
        assertEquals(
            listOf(InteractiveElement.Poll("Coffee?", "Yes", "No"), InteractiveElement.Interest(InterestData("Surfing"))),
            effects.filterIsInstance<ObjectEffect.InteractionEffect>().map { it.params }
        )
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theHostsConfigButtonOpensTheConfigViewerWhoseCloseHidesIt() {
        val activity = open(FlowScreen.EDITOR, hostConfig = EditorConfig(1500, showEditorConfig = true))
        activity.waitFor("EditorFragment")
        activity.tap(activity.findViewById(R.id.editorViewConfigBtn))
        val viewer = activity.findViewById<View>(R.id.editorConfigViewerParentView).shown()
        // The viewer covers the action buttons: a finger on the music button's place doesn't press it.
        val music = activity.findViewById<View>(R.id.editorMusicBtn)
        val at = IntArray(2).also { music.getLocationInWindow(it) }
        val down = android.os.SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, it, at[0] + music.width / 2f, at[1] + music.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            assertFalse(music.isPressed)
        }
        activity.tap(activity.findViewById(R.id.editorConfigViewerCloseView))
        assertFalse(viewer.isShown)
    }

    @Test
    fun aTextTypedFromTheEditorsTextButtonGoesOnTheVideo() {
        val activity = open(FlowScreen.EDITOR)
        activity.waitFor("EditorFragment")
        activity.tap(activity.findViewById(R.id.editorTextBtn))
        activity.waitFor("TextOnVideoFragment")

        activity.getTopFragment()!!.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("Morning swim at 7")
        activity.tap(activity.findViewById(R.id.editorTextDoneBtn))

        val text = activity.objectEditorDone().single()
        assertEquals("Morning swim at 7", (text as VisualEffectParams.TextEffectParams).appearanceParams.text)
        // The editor is back with its controls and the text on its board, and the export draws it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.editorBackView).shown()
        assertEquals(1f, activity.findViewById<View>(R.id.editorActionsView).alpha)
        activity.findViewById<View>(R.id.editorTextBtn).shown()
        assertEquals(listOf(text.uuid), activity.boardEffects().map { it.uuid })
        assertEquals(listOf(text.uuid.uuid), activity.exportedOverlays())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp-hdpi")
    fun eachQuizAnswerShowsWhetherItIsTheCorrectOneAndItsDelete() {
        val activity = open(FlowScreen.EDITOR, hostConfig = EditorConfig(1500, supportsInteractionQuiz = true))
        val screen = activity.openInteraction(0)
        val rows = screen.findViewById<RecyclerView>(R.id.answersRecyclerView).children.toList()
        // Both answers typed: the quiz takes one of them as the correct answer.
        rows.forEach { it.findViewById<EditText>(R.id.answerEditView).setText("Answer") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val marks = rows.map { it.findViewById<ImageView>(R.id.answerSelectionView).shown() }
        assertEquals(1, marks.count { it.isActivated })
        assertNotEquals(marks[0].drawable.current, marks[1].drawable.current)
        rows.forEach { it.findViewById<View>(R.id.deleteImageView).shown(word = true) }
    }

    @Test
    fun onASmallScreenTheQuizsLastAppearancePageShowsItsOneColourToPick() {
        val activity = open(FlowScreen.EDITOR, hostConfig = EditorConfig(1500, supportsInteractionQuiz = true))
        val pager = activity.openInteraction(0).findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // 320 dp fit five appearances a page: the sixth stands alone on the second page.
        assertEquals(2, pager.adapter!!.count)
        pager.setCurrentItem(1, false)
        fun lastPage() = pager.children.map { it as ViewGroup }.single { it.childCount == 1 }.getChildAt(0)
        activity.tap(lastPage(), word = false)
        assertTrue(lastPage().isActivated)
    }

    /** The rect of the one object on [board], as parts of the video where the board's player draws it (its viewport), checked on the board at the video's aspect and the object whole. */
    private fun VideoCreationActivity.onTheVideo(board: BoardView): List<Float> {
        waitUntil("object shown") { board.screenViewport != null && board.children.any { it.getTag(R.id.tag_object_effect) != null && it.isShown } }
        val video = board.screenViewport!!
        val size = ViewModelProvider(this).get(EditorViewModel::class.java).editorSize
        assertTrue("$video on ${board.width}x${board.height}", Rect(0, 0, board.width, board.height).contains(Rect(video.x, video.y, video.x + video.width, video.y + video.height)))
        assertEquals("$video for $size", size.width.toFloat() / size.height, video.width.toFloat() / video.height, 0.01f)
        val shown = Rect().also { board.children.single { it.getTag(R.id.tag_object_effect) != null }.getHitRect(it) }
        assertTrue("$shown in ${board.clipBounds}", board.clipBounds.contains(shown))
        return listOf((shown.left - video.x).toFloat() / video.width, (shown.top - video.y).toFloat() / video.height,
            (shown.right - video.x).toFloat() / video.width, (shown.bottom - video.y).toFloat() / video.height)
    }

    /** The editor's Next: the rect of the one object that the export draws, as parts of the video, and its time on the video. */
    private fun VideoCreationActivity.exportedRect(): Pair<List<Float>, IntRange> {
        val size = ViewModelProvider(this).get(EditorViewModel::class.java).editorSize
        exportedOverlays()
        // The export's quad (corners top-left, top-right, bottom-left, bottom-right) in the video's size.
        val effect = GlobalContext.get().get<EditorStateHolder>().state!!.effects.getVisualStack().single()
        val quad = (effect.drawable as Effect3).renderParamsProvider.buffer
        return listOf(quad[0] / size.width, quad[1] / size.height, quad[6] / size.width, quad[7] / size.height) to effect.startTotal..effect.endTotal
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-hdpi")
    fun aStickerShowsOnBothBoardsOnTheVideoWhereAndAsLargeAsTheExportDrawsIt() {
        val activity = open(FlowScreen.EDITOR)
        activity.pickTheDogSticker()
        activity.waitFor("ObjectEffectEditorFragment")
        val inObjectEditor = activity.onTheVideo(activity.getTopFragment()!!.requireView().findViewById(R.id.timelineEffectEditorBoardView))
        activity.objectEditorDone()
        val inEditor = activity.onTheVideo(activity.findViewById(R.id.editorBoardView))
        val inExport = activity.exportedRect().first
        listOf(inObjectEditor, inEditor).flatMap { inExport.zip(it) }
            .forEach { (a, b) -> assertEquals("$inExport in the export, $inObjectEditor in the object editor, $inEditor in the editor", a, b, 0.01f) }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-hdpi")
    fun aPollMadeInTheEditorStandsOnItsBoardWhereItWasPlacedAndIsExportedThere() {
        val activity = open(FlowScreen.EDITOR, hostConfig = EditorConfig(1500, supportsInteractionPoll = true))
        val screen = activity.openInteraction(0)
        screen.findViewById<EditText>(R.id.pollQuestionView).setText("Coffee?")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val placed = IntArray(2).also { screen.findViewById<View>(R.id.editorInteractionViewContainer).getLocationOnScreen(it) }
        activity.tap(screen.findViewById(R.id.editorInteractionDoneBtn))

        activity.waitFor("EditorFragment")
        val board = activity.findViewById<BoardView>(R.id.editorBoardView)
        val inEditor = activity.onTheVideo(board)
        val shown = IntArray(2).also { board.children.single { it.getTag(R.id.tag_object_effect) != null }.getLocationOnScreen(it) }
        placed.zip(shown).forEach { (a, b) -> assertEquals("placed at ${placed.toList()}, shown at ${shown.toList()}", a.toFloat(), b.toFloat(), 2f) }
        // On Next the poll's picture is drawn over the video where and while the board shows it.
        val poll = activity.boardEffects().single() as ObjectEffect.InteractionEffect
        val (inExport, time) = activity.exportedRect()
        inExport.zip(inEditor).forEach { (a, b) -> assertEquals("$inExport in the export, $inEditor in the editor", a, b, 0.01f) }
        assertEquals(poll.getStartTime().toInt()..(poll.getStartTime() + poll.getEndTime()).toInt(), time)
    }
}
