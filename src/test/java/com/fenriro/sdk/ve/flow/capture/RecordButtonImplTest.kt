/*
 * Tests how RecordButtonImpl counts down the recording time it is given. The startRecording helper
 * creates the view, stores stop callbacks and the permission result in fields, and then sets a
 * StartRecord state. Each test then moves the main looper's clock forward, so delayed work posted
 * there runs only inside idleFor.
 */
package com.fenriro.sdk.ve.flow.capture

import android.os.Looper
import android.view.View
import com.fenriro.sdk.ar.handler.CameraStateListener.RecordState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordButtonImplTest {

    private val context = RuntimeEnvironment.getApplication()
    private val button = RecordButtonImpl()
    /**
     * Counts calls of the stop listener.
     */
    private var stops = 0
    private var mayGoOn: Boolean? = null

    private fun startRecording(availableMs: Long) {
        button.createView(context)
        button.setOnStopListener { stops++ }
        button.setOnPermissionResult { mayGoOn = it }
        // maxDurationMs stays at 10 000; only the time left, availableDurationMs, changes between
        // tests.
        button.setRecordState(RecordState.StartRecord(maxDurationMs = 10_000, availableDurationMs = availableMs))
    }

    @Test
    fun recordingStopsWhenTheTimeLeftRunsOut() {
        startRecording(availableMs = 3_000)

        // 3 500 ms is past the 3 000 ms left, so exactly one stop is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_500))
        assertEquals(1, stops)

        button.setRecordState(RecordState.RecordStop)
        assertEquals(false, mayGoOn)
    }

    @Test
    fun noTimeLeftStartsNothingAndTheViewIsKept() {
        val view: View = button.createView(context)
        // startRecording calls createView again, so this also checks that the same view instance
        // is returned.
        startRecording(availableMs = 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))

        assertEquals(0, stops)
        assertNotNull(view)
        assertSame(view, button.createView(context))
    }
}
