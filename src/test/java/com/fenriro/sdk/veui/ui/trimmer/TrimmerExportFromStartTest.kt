package com.fenriro.sdk.veui.ui.trimmer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Range
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dordarix.chatterstreams.TestLicense
import com.dordarix.chatterstreams.VideoEditorSdk
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.EditorArgs
import com.fenriro.sdk.editor.model.TrimmerAction
import com.fenriro.sdk.gallery.FlowStart
import com.fenriro.sdk.gallery.FlowStart.fragment
import com.fenriro.sdk.gallery.FlowStart.waitFor
import com.fenriro.sdk.gallery.shown
import com.fenriro.sdk.media.MediaFiles
import com.fenriro.sdk.stubs.FFmpegTool
import com.fenriro.sdk.ve.flow.FlowScreen
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.getTopFragment
import com.fenriro.sdk.veui.data.EditorAspectSettings
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.PointerContainerLayout
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TrimmerExportFromStartTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    private fun waitUntil(what: () -> String, condition: () -> Boolean) {
        var waits = 0
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition() && waits++ < 1500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what(), condition())
    }

    private fun VideoCreationActivity.tap(view: View, word: Boolean = true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.shown(word).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aTrimmedClipLargerThanFullHdReachesTheEditorReEncoded() {
        TestLicense.place()
        val app = RuntimeEnvironment.getApplication()
        FlowStart.prepareDevice()
        // A phone of the lowest class, whose trimmer re-encodes clips larger than full HD.
        ShadowBuild.setModel("Redmi 6A")
        VideoEditorSdk.start(app)
        val clip = File(app.filesDir, "large.mp4").also {
            MediaFiles.ffmpeg("-f", "lavfi", "-i", "testsrc=size=2560x1440:rate=15:duration=3", "-pix_fmt", "yuv420p", it.path)
        }
        val uri = Uri.fromFile(clip)
        val intent = Intent(app, VideoCreationActivity::class.java)
            .putExtra("EXTRA_ENTRY_POINT", FlowScreen.TRIMMER)
            .putExtra("EXTRA_PREDEFINED_VIDEOS", arrayOf(uri))
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
        waitUntil({ "${activity.supportFragmentManager.fragments}" }) { activity.getTopFragment()?.tag == "VideoTrimmerFragment" }
        val trimmer = activity.getTopFragment()!!
        val done = trimmer.requireView().findViewById<View>(R.id.trimmerActionDoneButton)
        // The preview has room beside the timeline.
        trimmer.requireView().findViewById<View>(R.id.trimSurfaceView).shown()

        // Trim to 0.5..2.5 s (the decode starts at the clip's one key frame, 7 frames before), then Done twice: the trim,
        // then on to the editor.
        activity.tap(trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
            .children.first { it.tag == TrimmerAction.TRIM })
        trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView).actionCallback!!
            .onRangeChanged(Range(500L, 2_500L), 500L, true)
        activity.tap(done)
        activity.tap(done)

        val state = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java).exportResult
        waitUntil({ "${state.value?.value} ${activity.supportFragmentManager.fragments}" }) { activity.getTopFragment()?.tag == "EditorFragment" }
        val range = activity.getTopFragment()!!.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!
            .videoRanges.data.single()
        // A new file of the trimmed part, in a size within full HD and of the clip's 16:9.
        assertNotEquals(uri, range.sourceUri)
        val video = FFmpegTool.probe(range.sourceUri.path!!, "v", "width,height")!!
        val width = video.getValue("width").toInt()
        val height = video.getValue("height").toInt()
        assertTrue("$video", height <= 1080 && width * 9 == height * 16)
        val seconds = FFmpegTool.probe(range.sourceUri.path!!, "v", "duration")!!.getValue("duration").toDouble()
        assertTrue("$seconds", seconds in 1.8..2.3)
        assertEquals(0L to range.durationMs, range.playFromMs to range.playToMs)
    }

    @Test
    fun rotateAfterATrimTurnsTheClipUnderThePlayhead() {
        FlowStart.start()
        val activity = openTwoClips()
        val trimmer = activity.fragment("VideoTrimmerFragment")
        val viewModel = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        val actions = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)

        // The first clip trimmed to 0..3 s, Done: the second one now spans 3..7 s of the timeline.
        activity.tap(actions.children.first { it.tag == TrimmerAction.TRIM })
        trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView).actionCallback!!
            .onRangeChanged(Range(0L, 3_000L), 0L, true)
        activity.tap(trimmer.requireView().findViewById(R.id.trimmerActionDoneButton))
        // The player shows Done's seek to the clip's start (it reports it from its own thread) before the drag, as a person sees.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // The playhead dragged on the timeline to 5 s, inside the second clip; Rotate turns that one.
        viewModel.onVideoPositionChanged(5_000L, 5_000L)
        activity.tap(actions.children.first { it.tag == TrimmerAction.ROTATE })
        assertEquals(listOf(Rotation.ROTATION_0, Rotation.ROTATION_90), viewModel.videoRangesWithTransitions.value!!.first.map { it.rotation })

        // The aspect button lists the aspects above the action row, each with its word; 16:9 is picked.
        activity.tap(trimmer.requireView().findViewById(R.id.trimAspectBtn))
        val aspects = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerAspectsRecyclerView)
        assertTrue("aspects ${aspects.top}..${aspects.bottom}, actions from ${actions.top}", aspects.bottom <= actions.top)
        activity.tap(aspects.getChildAt(1))
        assertEquals(EditorAspectSettings._16_9, viewModel.aspects.value!!.single { it.checked }.data)
    }

    @Test
    fun playPlaysThePreviewInTheMainViewAndInTrimMode() {
        FlowStart.start()
        val activity = openTwoClips()
        val trimmer = activity.fragment("VideoTrimmerFragment")
        val viewModel = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        val play = trimmer.requireView().findViewById<View>(R.id.trimPlayButton)
        // The time moves on by half a second.
        fun assertPlays() {
            val from = viewModel.playbackPosition.value ?: 0L
            waitUntil({ "${viewModel.playbackPosition.value} from $from" }) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                (viewModel.playbackPosition.value ?: 0L) > from + 500
            }
            assertEquals("Pause", trimmer.requireView().findViewById<TextView>(R.id.trimPlayLabel).text.toString())
        }
        activity.tap(play)
        assertPlays()
        // Paused, then the clip trimmed: trim mode plays the clip.
        activity.tap(play)
        activity.tap(trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
            .children.first { it.tag == TrimmerAction.TRIM })
        assertTrue(viewModel.isPlaying())
        assertPlays()
    }

    @Test
    fun theTrimmersLoopStartsAtItsRangesStart() {
        FlowStart.start()
        val activity = openTwoClips()
        val trimmer = activity.fragment("VideoTrimmerFragment")
        val viewModel = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        // Trim mode, the first clip trimmed to 1.5..2.5 s, Play: it plays the range in a loop; each pass starts with a seek to 1.5 s,
        // which decodes the clip again from its start (its one key frame).
        activity.tap(trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
            .children.first { it.tag == TrimmerAction.TRIM })
        trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView).actionCallback!!
            .onRangeChanged(Range(1_500L, 2_500L), 1_500L, true)
        activity.tap(trimmer.requireView().findViewById(R.id.trimPlayButton))
        // Sampled as the clock keeps up with the real one (the clip's sound plays in real time): once the loop
        // passes 2 s and starts again, it starts in the range's first half (1.55-1.61 s; 1.85 s once on a loaded machine;
        // 2.16 s when the stand-in's video decoder took one input buffer at a time).
        val seen = mutableListOf<Long>()
        fun restart() = seen.dropWhile { it < 2_000L }.zipWithNext().firstOrNull { (a, b) -> b < a }?.second
        val real = System.nanoTime() / 1_000_000 - SystemClock.uptimeMillis()
        waitUntil({ "$seen" }) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((System.nanoTime() / 1_000_000 - SystemClock.uptimeMillis() - real).coerceAtLeast(0)))
            seen += viewModel.playbackPosition.value ?: 0L
            restart() != null
        }
        assertTrue("$seen", restart()!! <= 2_000L)
    }

    /** The trimmer opened from the host's start with a 6 s and a 4 s clip. */
    private fun openTwoClips(): VideoCreationActivity {
        val app = RuntimeEnvironment.getApplication()
        val clips = listOf("a.mp4" to 6, "b.mp4" to 4).map { (name, seconds) ->
            Uri.fromFile(MediaFiles.video(app.filesDir, name, seconds))
        }
        return FlowStart.open(FlowScreen.TRIMMER, *clips.toTypedArray())
    }

    /** A finger put on [view]'s middle, moved to [toX] in the window in steps (if given) and lifted there. */
    private fun VideoCreationActivity.touch(view: View, toX: Float? = null) {
        val at = IntArray(2).also { view.shown().getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(MotionEvent.ACTION_DOWN, x)
        if (toX != null) {
            (0..10).forEach { send(MotionEvent.ACTION_MOVE, x + (toX - x) * it / 10) }
        }
        send(MotionEvent.ACTION_UP, toX ?: x)
    }

    @Test
    fun theTimelineHoldsTenSecondsAScreenItsTransitionsOpenAndItsHandlesKeepAClip() {
        FlowStart.start().get<EditorConfig>().supportsTransitions = true
        val activity = openTwoClips()
        val trimmer = activity.fragment("VideoTrimmerFragment")
        val viewModel = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        val timeline = trimmer.requireView().findViewById<TimelineVideoContainerView>(R.id.timelineVideoTimelineView)
        val clipViews = { timeline.children.filterIsInstance<PointerContainerLayout>().toList() }
        val ranges = { viewModel.videoRangesWithTransitions.value!!.first }

        // One screen of the timeline holds the config's 10 s: the 6 s clip spans 0.6 of the screen's width.
        val screen = RuntimeEnvironment.getApplication().resources.displayMetrics.widthPixels
        waitUntil({ "${clipViews().map { it.contentView.width }} of $screen" }) {
            clipViews().size == 2 && abs(clipViews()[0].contentView.width - screen * 0.6) < screen * 0.02
        }

        // The first clip trimmed to 965..3034 ms, Done.
        val actions = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerTimelineActionButtonsRecyclerView)
        activity.tap(actions.children.first { it.tag == TrimmerAction.TRIM })
        trimmer.requireView().findViewById<TrimmerView>(R.id.singleTrimmerView).actionCallback!!
            .onRangeChanged(Range(965L, 3_034L), 965L, true)
        activity.tap(trimmer.requireView().findViewById(R.id.trimmerActionDoneButton))
        assertEquals(965L to 3_034L, ranges()[0].let { it.playFromMs to it.playToMs })

        // The clip (selected) has its left handle touched and let go: it keeps its trim (its end to a pixel, 31 ms here).
        assertTrue(clipViews()[0].isSelected)
        activity.touch(clipViews()[0].leftPointer)
        assertEquals(965L, ranges()[0].playFromMs)
        assertEquals(3_034.0, ranges()[0].playToMs.toDouble(), 40.0)

        // With no clip selected, the transition between the clips is shown on the timeline (with its name, as play and the
        // volume show their words); a touch opens the transitions.
        activity.touch(clipViews()[0].contentView)
        waitUntil({ "${viewModel.selectedRange.value}" }) { !clipViews()[0].isSelected }
        val transition = waitFor("transition icon") { timeline.children.filterIsInstance<TransitionIconView>().firstOrNull()?.takeIf { it.isShown } }
        listOf(R.id.trimPlayButton, R.id.videoVolumeView).forEach { trimmer.requireView().findViewById<View>(it).shown(word = true) }
        activity.touch(transition.shown(word = true))
        assertTrue("${viewModel.actionState.value}", viewModel.isTransitionsState())
        activity.tap(trimmer.requireView().findViewById(R.id.trimmerActionCancelButton))

        // The clip selected again, its right handle dragged past its left end: it keeps the shortest length that the
        // trimmer allows (to a pixel).
        activity.touch(clipViews()[0].contentView)
        waitUntil({ "${viewModel.selectedRange.value}" }) { clipViews()[0].isSelected }
        val left = IntArray(2).also { clipViews()[0].leftPointer.getLocationInWindow(it) }[0]
        activity.touch(clipViews()[0].getChildAt(2), left - 10f)
        assertEquals(965L, ranges()[0].playFromMs)
        assertEquals(viewModel.trimRule.minItemDurationMs.toDouble(), ranges()[0].playDuration.toDouble(), 40.0)
    }
}
