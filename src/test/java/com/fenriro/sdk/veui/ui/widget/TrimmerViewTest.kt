/*
 * Tests TrimmerView at 1080×200 through touch events. Dragging the right handle shortens the
 * reported range, the range never falls below the minimum item duration, and touches before
 * setParams report nothing. The callback records each reported range with its isByUser flag and
 * keeps the latest thumb params. dragRightHandle relies on the thumb params that layout has
 * reported in setUp to find where the track and the right handle lie.
 */
package com.fenriro.sdk.veui.ui.widget

import android.net.Uri
import android.os.SystemClock
import android.util.Range
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.editor.model.TrimmerParams
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrimmerViewTest {

    private lateinit var view: TrimmerView
    private val ranges = mutableListOf<Pair<Range<Long>, Boolean>>()
    /**
     * Set by onThumbParamsChanged; dragRightHandle dereferences it with !!, so layout must have
     * reported it first.
     */
    private var thumbParams: TrimmerView.ThumbParams? = null

    @Before
    fun setUp() {
        view = TrimmerView(RuntimeEnvironment.getApplication())
        view.actionCallback = object : TrimmerView.ActionCallback {
            override fun onRangeChanged(videoPositionRangeMs: Range<Long>, videoPositionMs: Long, isByUser: Boolean) {
                ranges += videoPositionRangeMs to isByUser
            }

            override fun onThumbParamsChanged(thumbParams: TrimmerView.ThumbParams) {
                this@TrimmerViewTest.thumbParams = thumbParams
            }
        }
        view.measure(
            View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, WIDTH, 200)
    }

    /**
     * A 20 s video with a 1 s minimum, 10 000 ms available and a screen scale of 10 000 000 µs, so
     * one screen of track stands for 10 s; totalThumbsCount is twice the per-screen count to cover
     * the full 20 s.
     */
    private fun params(count: Int) = TrimmerParams(
        totalVideoDurationMicroSec = 20_000_000,
        minItemDurationMicroSec = 1_000_000,
        totalThumbsCount = count * 2,
        availableDurationMs = 10_000,
        videoPositionRangeMs = Range(0L, 10_000L),
        durationScreenScaleMicroSec = 10_000_000,
        videoSourceUri = Uri.parse("file:///video.mp4"),
        lastImageReminderPart = 1.0
    )

    /**
     * Every event is sent straight to onTouchEvent at the same time stamp, at a fixed y of 10 px.
     */
    private fun touch(action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, 10f, 0)
        view.onTouchEvent(event)
        event.recycle()
    }

    /** Drags the right handle by [dx] px and returns the range reported on release. */
    private fun dragRightHandle(dx: Float): Pair<Range<Long>, Boolean> {
        val thumbs = thumbParams!!
        // The track is imageWidth times imagesCountPerScreen wide and centred, so for example an
        // 800 px track starts at (1080 − 800) / 2 = 140.
        val trackWidth = thumbs.imageWidth * thumbs.imagesCountPerScreen
        val trackStart = (WIDTH - trackWidth) / 2
        val side = view.resources.getDimensionPixelSize(R.dimen.trim_view_side_rect_width)
        // The params are applied only now, because their thumb count comes from the thumb params
        // reported by layout.
        view.setParams(params(thumbs.imagesCountPerScreen))
        // The right handle's centre is half a side rect past the track's end.
        val handleX = (trackStart + trackWidth + side / 2).toFloat()
        touch(MotionEvent.ACTION_DOWN, handleX)
        touch(MotionEvent.ACTION_MOVE, handleX + dx)
        touch(MotionEvent.ACTION_UP, handleX + dx)
        // The last range reported, which is the one from the release.
        return ranges.last()
    }

    @Test
    fun draggingRightHandleReportsShorterRange() {
        val trackWidth = thumbParams!!.imageWidth * thumbParams!!.imagesCountPerScreen
        // Half the track is half of the 10 s on screen, so the end should land near 5 000 ms; the
        // 4 800–5 200 window allows for rounding.
        val (range, byUser) = dragRightHandle(-trackWidth / 2f)
        assertEquals(0L, range.lower)
        assertTrue("end ${range.upper}", range.upper in 4_800L..5_200L)
        assertEquals(false, byUser)
    }

    @Test
    fun rangeNeverGoesBelowMinimumDuration() {
        // Dragging by the whole view width would pass the start, so the end must be clamped at the
        // 1 000 ms minimum duration, give or take 200 ms.
        val (range, _) = dragRightHandle(-WIDTH.toFloat())
        assertTrue("end ${range.upper}", range.upper in 1_000L..1_200L)
    }

    @Test
    fun touchesBeforeParamsAreIgnored() {
        // setParams was never called in this test, so this touch must not report a range.
        touch(MotionEvent.ACTION_DOWN, 100f)
        assertTrue(ranges.isEmpty())
    }

    private companion object {
        const val WIDTH = 1080
    }
}
