/*
 * Checks which overlay buttons show as recorded segments come and go. With any durations set,
 * delete-last and next appear and the gallery button goes; clearing the list reverses all three.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.View
import com.fenriro.sdk.cameraui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraOverlayViewTest {

    /**
     * Built per test instance, and JUnit makes a fresh instance for each test, so no overlay state
     * carries from one test to the next.
     */
    private val overlay = CameraOverlayView(RuntimeEnvironment.getApplication()).apply {
        setSupportsMultiRecords(true)
        // As the camera screen sets it up: the recorded-time strip's scale.
        setTimeLineMode(TimeLineRecorderView.TimeLineMode(60_000L))
    }

    private fun visibility(id: Int) = overlay.findViewCached<View>(id).visibility

    @Test
    fun recordedSegmentsShowDeleteAndNextAndHideTheGalleryUntilAllAreDeleted() {
        overlay.setVideoDurations(listOf(1000L, 2000L))
        assertEquals(View.VISIBLE, visibility(R.id.cameraOverlayDeleteLastBtn))
        assertEquals(View.VISIBLE, visibility(R.id.cameraOverlayNextBtn))
        assertEquals(View.GONE, visibility(R.id.cameraOverlayGalleryBtn))

        // An empty list counts as every segment having been deleted.
        overlay.setVideoDurations(emptyList())
        assertEquals(View.GONE, visibility(R.id.cameraOverlayDeleteLastBtn))
        assertEquals(View.GONE, visibility(R.id.cameraOverlayNextBtn))
        assertEquals(View.VISIBLE, visibility(R.id.cameraOverlayGalleryBtn))
    }
}
