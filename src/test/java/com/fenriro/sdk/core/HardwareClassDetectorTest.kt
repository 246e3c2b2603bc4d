/*
 * Ties the detected performance class to the code that consumes it and checks the GPU lookup.
 */
package com.fenriro.sdk.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HardwareClassDetectorTest {

    @Test
    fun classFeedsTheSupportCheckAndTheResolutionTiers() {
        val detector = HardwareClassDetector()
        val performanceClass = detector.getPerformanceClass()

        // The support checker should be ready exactly when the class is not the unsupported one,
        // and both resolution tiers should return the class's optimal resolution.
        assertEquals(performanceClass != PerformanceClass.PERF_C0_NOT_SUPPORTED, PerformanceSupportChecker(detector).isReady())
        val tiers = HardwareResolutionProvider(detector)
        assertEquals(performanceClass.optimalResolution, tiers.getLowResolution())
        assertEquals(performanceClass.optimalResolution, tiers.getFullHdResolution())
    }

    @Test
    fun gpuTableDecidesWhenModelAndChipsetAreUnknown() {
        // Given only a GPU renderer string, the class comes from the detector's GPU table.
        assertEquals(PerformanceClass.PERF_C5_HIGHEST, HardwareCapabilitiesDetector.detect("Adreno (TM) 640"))
        assertEquals(PerformanceClass.PERF_C4_HIGH, HardwareCapabilitiesDetector.detect("Adreno (TM) 618"))
    }
}
