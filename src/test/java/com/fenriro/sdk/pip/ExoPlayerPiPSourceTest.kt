/*
 * Builds a recorder with PlayerFactory().createRecorder and checks that its type is EXTRA. After
 * its inputs are set and flushed, it must offer no segment and no output while nothing has
 * arrived.
 */
package com.fenriro.sdk.pip

import android.net.Uri
import com.fenriro.sdk.core.pip.params.RecorderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExoPlayerPiPSourceTest {

    @Test
    fun pipVideoSourceWaitsForItsFirstFrameAndAudioFormat() {
        val source = PlayerFactory().createRecorder(RuntimeEnvironment.getApplication())
        assertEquals(RecorderType.EXTRA, source.type)

        // The Uri names a file that is never created, so no frame or audio format can arrive.
        source.setInputs(listOf(Uri.parse("file:///pip.mp4")))
        source.flush()

        // No frame has arrived and no audio format was accepted yet.
        assertNull(source.getSegment(0))
        assertNull(source.output)
        source.release()
    }
}
