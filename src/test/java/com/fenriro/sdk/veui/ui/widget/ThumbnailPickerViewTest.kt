/*
 * Checks that move touches on a 1000×100 ThumbnailPickerView report the video time under the
 * pointer in milliseconds once thumbs meta is set, and report nothing before that. Reported times
 * collect in a list, and the last reported index is kept in a field.
 */
package com.fenriro.sdk.veui.ui.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.ve.thumbs.ThumbCollector.ResultVideoThumbsMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThumbnailPickerViewTest {

    private val times = mutableListOf<Long>()
    private var index = -1
    /**
     * The picker is measured and laid out at 1000×100 up front, so touches map onto a known width.
     */
    private val picker = ThumbnailPickerView(RuntimeEnvironment.getApplication()).apply {
        actionCallback = object : ThumbnailPickerView.ThumbnailCallback {
            override fun onTimeChanged(timeMs: Long) { times += timeMs }
            override fun onIndexChanged(index: Int) { this@ThumbnailPickerViewTest.index = index }
        }
        measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1000, 100)
    }

    private fun touch(x: Float) {
        val now = SystemClock.uptimeMillis()
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 50f, 0))
    }

    @Test
    fun touchReportsTheTimeUnderThePointerInMillis() {
        // A total of 10 000 000 with 10 thumbs; the asserts expect this to come back as at most 10
        // 000 ms.
        picker.setThumbsMeta(ResultVideoThumbsMeta(10_000_000, 10, emptyList(), 10_000_000))
        touch(0f)
        // x = 500 is the middle of the 1000 px width, so about half of 10 000 ms; the 4 000–5 000
        // window leaves room for an inset track.
        touch(500f)
        // x = 5 000 is past the view's width, so the time must not go below the previous one and
        // must stay within 10 000.
        touch(5_000f)

        assertEquals(0L, times[0])
        assertTrue("${times[1]}", times[1] in 4_000L..5_000L)
        assertTrue("${times[2]}", times[2] in times[1]..10_000L)
        assertTrue(index > 0)
    }

    @Test
    fun touchWithoutThumbsMetaReportsNothing() {
        touch(500f)
        // Without setThumbsMeta, even a mid-view touch must report no time.
        assertTrue(times.isEmpty())
    }
}
