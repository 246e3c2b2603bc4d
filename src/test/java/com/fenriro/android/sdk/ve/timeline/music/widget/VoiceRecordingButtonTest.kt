/*
 * Checks that VoiceRecordingButton's click calls onRecordStart while idle, and calls onRecordStop
 * once setRecording(true) has switched it to recording.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceRecordingButtonTest {

    @Test
    fun clickStartsWhenIdleAndStopsWhileRecording() {
        val calls = mutableListOf<String>()
        val button = VoiceRecordingButton(RuntimeEnvironment.getApplication())
        button.callback = object : VoiceRecordingButton.Callback {
            override fun onRecordStart() { calls += "start" }
            override fun onRecordStop() { calls += "stop" }
        }
        // The throttled click listener drops clicks within its interval of the last one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        button.performClick()
        // The stop path needs the recording state, which this test sets directly.
        button.setRecording(true)
        // Another two seconds separate the second click from the first; without them, the stop
        // click would fall inside the throttle interval and be dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        button.performClick()
        assertEquals(listOf("start", "stop"), calls)
    }
}
