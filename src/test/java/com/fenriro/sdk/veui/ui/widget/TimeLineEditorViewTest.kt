/*
 * Tests TimeLineEditorView laid out at 1000×100 with a 10 000 ms duration. applyEffect reproduces
 * one press, hold and release of an effect: set the progress to the start, trimEffects with a
 * colour, moveEffects to the end, then saveEffects. The tests check three things: restoreEffects
 * returns to the effects before the last one; restoreEffects leaves nothing when there is no
 * history; and thumbnails and effects are drawn only inside the seek bar's padded track. The shown
 * getter reads the effects view's list afresh on every access.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.ParcelUuid
import android.view.View
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import com.fenriro.sdk.ve.thumbs.ThumbCollector.ResultVideoThumbsMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TimeLineEditorViewTest {

    private lateinit var timeline: TimeLineEditorView

    private val shown: List<TimelineEntryPosition>
        get() = timeline.findViewById<TimelineEffectsView>(R.id.timelineEffectsView).effectsList

    @Before
    fun setUp() {
        timeline = TimeLineEditorView(RuntimeEnvironment.getApplication())
        timeline.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        )
        timeline.layout(0, 0, 1000, 100)
        // With a 10 000 ms duration, a time in ms divided by 10 000 gives the position as a
        // fraction.
        timeline.setDuration(10_000)
    }

    /** Presses an effect at [from] ms, holds it to [to] ms and releases it. */
    private fun applyEffect(from: Int, to: Int, color: Int) {
        timeline.setProgressPosition(from)
        timeline.trimEffects(color)
        timeline.moveEffects(to)
        timeline.saveEffects()
    }

    @Test
    fun undoRestoresTheEffectsBeforeTheLastOne() {
        // The first effect spans 1–4 s; the second, at 2–3 s, lies inside it.
        applyEffect(1_000, 4_000, 1)
        applyEffect(2_000, 3_000, 2)
        // The inner effect leaves three entries on screen rather than two.
        assertEquals(3, shown.size)

        // One undo drops the second effect, so only the first remains.
        timeline.restoreEffects()
        assertEquals(1, shown.size)
        assertEquals(0.1f, shown[0].startPosition, 0.001f)
        // 1 000 / 10 000 = 0.1 and 4 000 / 10 000 = 0.4.
        assertEquals(0.4f, shown[0].endPosition, 0.001f)
    }

    @Test
    fun thumbnailsAndEffectsStayWithinTheSeekBarsTrack() {
        val thumbnails = timeline.findViewById<ThumbnailsView>(R.id.timelineThumbNailsView)
        val effects = timeline.findViewById<TimelineEffectsView>(R.id.timelineEffectsView)
        // The seek bar's left padding is taken as the inset on both sides of the track.
        val inset = timeline.findViewById<View>(R.id.timelineSeekBar).paddingLeft
        assertTrue(inset > 0)
        // One range covering 0 to 10 000 000 with 2 thumbs, matching the two bitmaps given below.
        val range = ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta(ParcelUuid(UUID.randomUUID()), 0, 10_000_000, 2, Rotation.ROTATION_0, 1.0)
        timeline.setThumbsMeta(ResultVideoThumbsMeta(10_000_000, 2, listOf(range), 0))
        val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        timeline.setThumbs(listOf(frame, frame))
        // The effect covers the whole duration, so red should fill the track from end to end.
        applyEffect(0, 10_000, Color.RED)

        listOf(thumbnails to Color.BLUE, effects to Color.RED).forEach { (view, color) ->
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            val y = view.height / 2
            // Half the inset lies outside the track and must stay transparent, while 2 px inside
            // each edge must carry the colour.
            assertEquals(Color.TRANSPARENT, shot.getPixel(inset / 2, y))
            assertEquals(color, shot.getPixel(inset + 2, y))
            assertEquals(color, shot.getPixel(view.width - inset - 2, y))
            assertEquals(Color.TRANSPARENT, shot.getPixel(view.width - inset / 2, y))
        }
    }

    @Test
    fun undoOnEmptyHistoryLeavesNothing() {
        // Undo with no saved effects must not raise an error or show any entry.
        timeline.restoreEffects()
        assertTrue(shown.isEmpty())
    }
}
