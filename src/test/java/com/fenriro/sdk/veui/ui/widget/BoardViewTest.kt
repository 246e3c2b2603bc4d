/*
 * Puts a BoardView in a 1000x1000 activity window with one sticker and drives the sticker's child
 * view with synthetic touches. It checks which callbacks fire and the coordinates reported when a
 * gesture ends. setUp lays out the board, sets its screen viewport to the full square and lays it
 * out again. It then adds the sticker and moves to 1.5 s, inside the sticker's 1..3 s window, so
 * the sticker view is visible. The callback records event names in order and keeps the last
 * finished coordinates.
 */
package com.fenriro.sdk.veui.ui.widget

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BoardViewTest {

    private lateinit var board: BoardView
    private val events = mutableListOf<String>()
    /**
     * Left null unless onEffectFinished fires, so the !! in the assertions fails the test if no
     * gesture finished.
     */
    private var finished: ObjectEffectCoordinatesParams? = null

    private val sticker = ObjectEffect.StickerEffect(
        uuid = ParcelUuid(UUID.randomUUID()),
        startOnTimelineMs = 1_000,
        effectDurationMs = 2_000,
        timelineIndex = 0,
        coordinatesParams = ObjectEffectCoordinatesParams(x = 100f, y = 100f, width = 200f, height = 100f, scale = 1f),
        uri = Uri.parse("file:///sticker.gif"),
        isHiRes = false,
        title = "sticker",
        hiResUrl = ""
    )

    @Before
    fun setUp() {
        board = BoardView(RuntimeEnvironment.getApplication())
        board.onActionCallback = object : BoardView.ActionCallback {
            override val viewportSize = Size(SIZE, SIZE)
            override fun onEffectSelected(effect: ObjectEffect) { events += "selected" }
            override fun onEffectChanged(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {}
            override fun onEffectTapped(effect: ObjectEffect?) { events += "tapped" }
            override fun onEffectFinished(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
                events += "finished"
                finished = coordinates
            }
            override fun onEffectRemoved(effect: ObjectEffect) { events += "removed" }
        }
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(board, ViewGroup.LayoutParams(SIZE, SIZE))
        // Idling again after the viewport is set lets any work it posted run before the sticker is
        // added.
        layout()
        board.screenViewport = Viewport(0, 0, SIZE, SIZE)
        layout()
        board.setEffects(setOf(sticker))
        board.setPosition(1_500)
    }

    private fun layout() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single() fails if the sticker view is missing or doubled; the delete image is the board's
     * other child.
     */
    private val stickerView: View
        get() = board.children.single { it.id != R.id.editorBoardDeleteImage }

    /**
     * Builds one event with pointer ids 0..n-1 in argument order, all stamped at the same instant;
     * the coordinates are passed as given.
     */
    private fun event(action: Int, vararg points: Pair<Float, Float>): MotionEvent {
        val now = SystemClock.uptimeMillis()
        val properties = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(points.size) { i ->
            MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second }
        }
        return MotionEvent.obtain(now, now, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    private fun send(action: Int, vararg points: Pair<Float, Float>) {
        // Dispatches straight to the sticker view, so the board's own touch routing is not
        // involved.
        stickerView.dispatchTouchEvent(event(action, *points))
    }

    @Test
    fun dragMovesStickerAndReportsItsNewPlace() {
        // A drag by (50, 30) moves the sticker from (100, 100) to (150, 130); a drag fires no
        // tapped event.
        send(MotionEvent.ACTION_DOWN, 10f to 10f)
        send(MotionEvent.ACTION_MOVE, 60f to 40f)
        send(MotionEvent.ACTION_UP, 60f to 40f)

        assertEquals(listOf("selected", "finished"), events)
        assertEquals(150f, finished!!.x, 0.5f)
        assertEquals(130f, finished!!.y, 0.5f)
    }

    @Test
    fun pinchScalesAndRotates() {
        // The second finger starts 100 px right of the first and ends 200 px below it: the span
        // grows from 100 to 200 (scale 2) and the direction turns from +x to +y (90 degrees).
        send(MotionEvent.ACTION_DOWN, 0f to 0f)
        // The shift packs pointer index 1 into the action's upper bits.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f to 0f, 100f to 0f)
        send(MotionEvent.ACTION_MOVE, 0f to 0f, 0f to 200f)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f to 0f, 0f to 200f)
        send(MotionEvent.ACTION_UP, 0f to 0f)

        assertEquals(2f, finished!!.scale, 0.01f)
        assertEquals(90f, finished!!.rotation, 0.5f)
    }

    @Test
    fun dropOnDeleteButtonRemovesSticker() {
        val delete = board.findViewById<ImageView>(R.id.editorBoardDeleteImage)
        delete.visibility = View.VISIBLE
        layout()
        // The centre of the delete image, in screen coordinates, is the drop point.
        val location = IntArray(2).also { delete.getLocationOnScreen(it) }
        val target = location[0] + delete.width / 2f to location[1] + delete.height / 2f

        send(MotionEvent.ACTION_DOWN, 10f to 10f)
        send(MotionEvent.ACTION_MOVE, target)
        send(MotionEvent.ACTION_UP, target)

        // A drop on delete reports removal instead of finished, and the sticker view leaves the
        // board.
        assertEquals(listOf("selected", "removed"), events)
        assertNull(board.children.firstOrNull { it.id != R.id.editorBoardDeleteImage })
    }

    @Test
    fun stickerShowsOnlyWithinItsTime() {
        assertEquals(View.VISIBLE, stickerView.visibility)
        // 3.5 s is past the sticker's end at 3 s (1_000 + 2_000 ms).
        board.setPosition(3_500)
        assertEquals(View.GONE, stickerView.visibility)
    }

    private companion object {
        const val SIZE = 1000
    }
}
