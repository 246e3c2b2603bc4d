/*
 * Robolectric tests that start the video creation flow through the host's React native module and
 * drive the editor, trimmer and cover screens with synthetic touches. Each test then checks the
 * screen's view model or a recorded player call. setUp places a test licence and registers a
 * 16-byte file as a 10 s AVC track. open takes the intent the module started, adds an entry point
 * and the clip, and launches VideoCreationActivity itself. waitUntil alternates real sleeps, which
 * let background threads progress, with main-looper time until the expected fragment or value
 * appears.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.shown
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.StartExample
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorModule
import com.dordarix.chatterstreams.VideoEditorPackage
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.media.registerTrack
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorActionsView
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** The editor, trimmer and cover screens, opened from the start, show and use their widgets. */
@RunWith(RobolectricTestRunner::class)
class EditorWidgetsScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The registered clip; open passes it to the activity as its only predefined video.
     */
    private lateinit var clip: File

    @Before
    fun setUp() {
        TestLicense.place()
        FlowStart.prepareDevice()
        // The bytes only make the file exist; the track's format and 10 s length come from the
        // registerTrack call below.
        clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        app.registerTrack(clip, "video/avc", 10_000_000)
    }

    @After
    fun tearDown() {
        // Ends the Koin context the flow started, so the next test begins with a fresh one.
        stopKoin()
        TestLicense.clear()
    }

    /** Opens VideoCreationActivity as the host's module does, at [entryPoint], and waits for [tag]. */
    private fun open(entryPoint: FlowScreen, tag: String): VideoCreationActivity {
        val host = Robolectric.buildActivity(StartExample.HostActivity::class.java).setup().get()
        // onHostResume makes the host the React context's current activity, which the module needs
        // in order to start the flow from it.
        host.reactContext = com.facebook.react.bridge.ReactApplicationContext(host).apply { onHostResume(host) }
        (VideoEditorPackage().createNativeModules(host.reactContext).single() as VideoEditorModule)
            .openVideoEditor(StartExample.PrintingPromise())
        // Robolectric only records the started activity, so the test reads that intent and adds
        // the entry point and clip before building the activity.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
            .putExtra("EXTRA_ENTRY_POINT", entryPoint)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(Uri.fromFile(clip)))
        return Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get().also { waitFor(it, tag) }
    }

    /** Lets the background work (session, thumbnails) and the main looper run until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 500 rounds of a 20 ms sleep plus 20 ms of looper time, about 10 s each. It
        // returns quietly on timeout and leaves the failure to the caller's assert.
        var waits = 0
        idle()
        while (!done() && waits++ < 500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun waitFor(activity: VideoCreationActivity, tag: String) {
        waitUntil { activity.getTopFragment()?.tag == tag }
        // The message lists the fragments present, so a failure shows which screen opened instead.
        assertEquals("${activity.supportFragmentManager.fragments}", tag, activity.getTopFragment()?.tag)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down and event time are the same instant, and meta state is 0. idle then runs whatever
        // the view posted in response.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    @Test
    fun editorShowsItsChromeAndTheBoardMovesAnInteractionIntoTheViewModel() {
        val editor = open(FlowScreen.EDITOR, "EditorFragment")
        listOf(
            editor.findViewById<EditorOverlayView>(R.id.editorOverlayView),
            editor.findViewById<EditorActionsView>(R.id.editorActionsView),
            editor.findViewById<BoardView>(R.id.editorBoardView)
        ).forEach { assertTrue("$it", it.isShown) }

        // A poll made on the interaction screen lands on the board; a drag of it reaches the view model.
        val viewModel = editor.getViewModel<EditorViewModel>()
        // The video's place on the screen, which the renderer (native-ve-sdk, not here) reports on a device.
        val board = editor.findViewById<BoardView>(R.id.editorBoardView)
        editor.findViewById<EditorOverlayView>(R.id.editorOverlayView).screenViewport = Viewport(0, 0, board.width, board.height)
        // A 100×50 bitmap at (10, 10) carrying a poll. Once placed, the board holds its view
        // besides the delete image, hence childCount > 1.
        viewModel.addBitmapEffect(10f, 10f, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), InteractiveElement.Poll("Q?", "Yes", "No"))
        waitUntil { board.childCount > 1 }
        val poll = board.children.single { it.id != R.id.editorBoardDeleteImage }
        val uuid = viewModel.objectEffects.value!!.single().uuid
        val before = viewModel.findEffect(uuid)!!.coordinatesParams
        // Drag from (5, 5) to (45, 25) in the poll's own coordinates, a move of +40, +20. Both
        // stored coordinates must therefore grow strictly.
        poll.touch(MotionEvent.ACTION_DOWN, 5f, 5f)
        poll.touch(MotionEvent.ACTION_MOVE, 45f, 25f)
        poll.touch(MotionEvent.ACTION_UP, 45f, 25f)

        val after = viewModel.findEffect(uuid)!!.coordinatesParams
        assertTrue("$before -> $after", after.x > before.x && after.y > before.y)
    }

    @Test
    fun trimmerReportsTheDraggedRangeToTheViewModel() {
        val activity = open(FlowScreen.TRIMMER, "VideoTrimmerFragment")
        val viewModel = activity.getTopFragment()!!.getViewModel<VideoTrimmerViewModel>()
        // The TRIM action of the tool bar (ROTATE, SPLIT, TRIM, DELETE).
        val actions = activity.findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
        // Position 2 is TRIM in the zero-based order of the comment above.
        actions.findViewHolderForAdapterPosition(2)!!.itemView.shown(word = true).performClick()
        // The trimmer gets its params once the clip's thumbnails are measured.
        waitUntil { viewModel.trimmerParams.value != null }
        val trimmer = activity.findViewById<TrimmerView>(R.id.singleTrimmerView)
        assertTrue(trimmer.isShown)

        // The right handle stands at the end of the thumb strip, centred in the view.
        val res = trimmer.resources
        val side = res.getDimensionPixelSize(R.dimen.trim_view_side_rect_width)
        val margin = res.getDimensionPixelSize(R.dimen.trim_view_borders_margin)
        val imageWidth = Math.round(res.getDimensionPixelSize(R.dimen.trim_view_thumb_height) * 0.8f)
        // The strip is the room between both margins and side rects, rounded down to whole thumbs.
        // For example, a width of 1000, margin 10 and side 20 leave 940; 40 px thumbs fit 23
        // times, giving a 920 px strip.
        val stripWidth = (trimmer.width - 2 * (margin + side)) / imageWidth * imageWidth
        // With the numbers above: (1000 + 920) / 2 + 10 = 970, the strip's right end plus half a
        // side rect.
        val handleX = ((trimmer.width + stripWidth) / 2 + side / 2).toFloat()
        trimmer.touch(MotionEvent.ACTION_DOWN, handleX, 10f)
        // Moving left by half the strip puts the handle near the centre, so the end time should
        // fall inside the 10 s clip. The assert allows 1 to 9 s.
        trimmer.touch(MotionEvent.ACTION_MOVE, handleX - stripWidth / 2, 10f)
        trimmer.touch(MotionEvent.ACTION_UP, handleX - stripWidth / 2, 10f)
        // A second of looper time lets posted updates finish before Done is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.trimmerActionDoneButton).shown(word = true).performClick()
        idle()

        // first is the ranges part of the pair; a single clip gives a single range.
        val range = viewModel.videoRangesWithTransitions.value!!.first.single()
        assertEquals(0L, range.playFromMs)
        assertTrue("${range.playToMs}", range.playToMs in 1_000L..9_000L)
    }

    @Test
    fun coverPickerHandsThePickedTimeToTheCoverPlayer() {
        val editor = open(FlowScreen.EDITOR, "EditorFragment")
        // The cover screen's player: records where it is asked to seek.
        val seeks = mutableListOf<Int>()
        // The first Int argument of each setRenderMode call is recorded. Boolean methods answer
        // true only for isSizeSupported, and every other method returns null.
        val player = Proxy.newProxyInstance(VideoPlayer::class.java.classLoader, arrayOf(VideoPlayer::class.java)) { _, m, args ->
            if (m.name == "setRenderMode") seeks += args[0] as Int
            if (m.returnType == Boolean::class.javaPrimitiveType) m.name == "isSizeSupported" else null
        } as VideoPlayer
        // Overrides the running Koin context so each VideoPlayer request yields the proxy. This
        // must happen before Next opens the cover screen.
        GlobalContext.get().loadModules(listOf(module(override = true) { factory { player } }))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(R.id.editorNextButton).shown(word = true).performClick()
        waitFor(editor, "ExtendedCoverImageFragment")

        val picker = editor.findViewById<ThumbnailPickerView>(R.id.extendedCoverImageThumbnailPicker)
        assertTrue(picker.isShown)
        var waits = 0
        // Moves in the picker's centre until a call is recorded, at most 500 times. The centre of
        // a 10 s clip is near 5 s, hence the 3 to 7 s bounds.
        while (seeks.isEmpty() && waits++ < 500) {
            picker.touch(MotionEvent.ACTION_MOVE, picker.width / 2f, picker.height / 2f)
            Thread.sleep(20)
        }
        assertTrue("$seeks", seeks.last() in 3_000..7_000)
    }
}
