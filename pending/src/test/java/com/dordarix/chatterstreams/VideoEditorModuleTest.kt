package com.dordarix.chatterstreams

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEditorModuleTest {

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun withoutLicenseTheEditorClosesAndThePromiseIsRejected() {
        val promise = StartExample.PrintingPromise()
        assertNull(StartExample.run(promise))
        assertEquals(
            "rejected ${VideoEditorModule.E_NO_RESULT}: The video editor closed without an exported video",
            promise.settled
        )
    }

    @Test
    fun withTheTestsLicenseTheEditorShowsAScreen() {
        TestLicense.place()
        val promise = StartExample.PrintingPromise()
        assertNotNull(StartExample.run(promise))
        assertNull(promise.settled)
    }
}
