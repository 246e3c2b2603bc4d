/*
 * Checks the PiP layouts of PipLayoutMode: where each track lands on the canvas, which actions a
 * layout offers, and how layouts compare. rectOf finds the draw parameters of one track type in
 * the layout's current source. It then lays them out for a 1080x1920 canvas and a 1920x1080 video.
 * Actions applied through addItem change the source, which the tests then read again.
 */
package com.fenriro.sdk.ar.handler

import android.util.Size
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.core.pip.params.RecorderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PipLayoutModeTest {

    /**
     * The canvas is portrait, so its halves split at x = 540 and y = 960.
     */
    private val canvas = Size(1080, 1920)
    private val video = Size(1920, 1080)

    private fun rectOf(mode: PipLayoutMode, type: RecorderType) =
        mode.getSource().params.first { it.type == type }.drawData(canvas, video).rect

    @Test
    fun leftRightSwapMovesCameraToTheOtherHalf() {
        val mode = PipLayoutMode.LeftRight()
        // Before any action, the camera sits in the left half and the extra track in the right
        // half.
        assertTrue(rectOf(mode, RecorderType.CAMERA).centerX() < canvas.width / 2)
        assertTrue(rectOf(mode, RecorderType.EXTRA).centerX() > canvas.width / 2)

        // Swapping exchanges the halves, so the camera's centre moves past x = 540.
        mode.addItem(PipAction.SwapHorizontalAction)

        assertTrue(rectOf(mode, RecorderType.CAMERA).centerX() > canvas.width / 2)
        assertTrue(rectOf(mode, RecorderType.EXTRA).centerX() < canvas.width / 2)
    }

    @Test
    fun itemsOfferTheFitThatIsNotActiveAndSkipExcluded() {
        val mode = PipLayoutMode.LeftRight(excludeActions = listOf(PipAction.SwapHorizontalAction))
        // Swap is excluded, and of the fit actions only the inactive one is offered, which is
        // OriginalAction at first.
        assertEquals(setOf(PipAction.OriginalAction), mode.getItems())

        mode.addItem(PipAction.OriginalAction)

        // Once the original fit is active, the centred fit is offered in its place.
        assertEquals(setOf(PipAction.CenteredAction), mode.getItems())
    }

    @Test
    fun topBottomStacksTheTracks() {
        val mode = PipLayoutMode.TopBottom(isCameraAlignTop = false)
        // With the camera not aligned to the top, it takes the lower half (centre below y = 960)
        // and the extra track takes the upper half.
        assertTrue(rectOf(mode, RecorderType.CAMERA).centerY() > canvas.height / 2)
        assertTrue(rectOf(mode, RecorderType.EXTRA).centerY() < canvas.height / 2)
    }

    @Test
    fun floatingCameraIsMaskedAndExtraIsNot() {
        val mode = PipLayoutMode.Floating(RuntimeEnvironment.getApplication(), canvas)
        val params = mode.getSource().params
        // Only the floating camera gets a shape for masking; the extra track has none.
        assertNotNull(params.first { it.type == RecorderType.CAMERA }.drawData(canvas, video).shape)
        assertNull(params.first { it.type == RecorderType.EXTRA }.drawData(canvas, video).shape)
    }

    @Test
    fun layoutsAreEqualByKindNotByState() {
        // addItem returns the mode, so the swap can be chained; the swapped layout still equals a
        // fresh LeftRight.
        val swapped = PipLayoutMode.LeftRight().addItem(PipAction.SwapHorizontalAction)
        assertEquals(PipLayoutMode.LeftRight(), swapped)
        assertNotEquals(PipLayoutMode.LeftRight(), PipLayoutMode.TopBottom())
    }
}
