/*
 * Checks how CameraFacingProvider picks the camera facing from CameraConfig and from the facing
 * saved in CameraPreferences.
 */
package com.fenriro.sdk.ar.handler

import org.robolectric.RuntimeEnvironment
import com.fenriro.android.sdk.camera.CameraFacing
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraFacingProviderTest {

    private val preferences = CameraPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun savedFacingWinsOverTheStartFacing() {
        val provider = CameraFacingProvider(CameraConfig(isStartFrontFacingFirst = true), preferences)
        // Nothing is saved yet, so the config's front-first start decides.
        assertEquals(CameraFacing.FRONT, provider.getCameraFacing())

        // With saving on, this stores BACK, and the next read returns it over the config.
        provider.setCameraFacing(CameraFacing.BACK)

        assertEquals(CameraFacing.BACK, provider.getCameraFacing())
    }

    @Test
    fun withoutSavingTheStartFacingIsUsed() {
        // A saved value is present, but with isSaveLastCameraFacing off it is ignored.
        preferences.setFacing(false)
        val config = CameraConfig(isStartFrontFacingFirst = true, isSaveLastCameraFacing = false)
        assertEquals(CameraFacing.FRONT, CameraFacingProvider(config, preferences).getCameraFacing())
    }
}
