/*
 * Answers every resolution tier with the same preset: the optimal resolution of the performance
 * class. Low, medium, high and full HD requests therefore never differ.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.OutputResolution.ResolutionPreset

/**
 * [ResolutionTable] implementation based on predefined mapping between
 * [PerformanceClass] and desired resolution preset defined in [ResolutionPreset].
 */
internal class HardwareResolutionProvider(private val hardwareClassProvider: PerformanceSource) : ResolutionTable {

    /**
     * Read once at construction, so later changes reported by the source are not seen.
     */
    private val hardwareClass = hardwareClassProvider.getPerformanceClass()

    override fun getLowResolution(): ResolutionPreset {
        return hardwareClass.optimalResolution
    }

    override fun getMediumResolution(): ResolutionPreset {
        return hardwareClass.optimalResolution
    }

    override fun getHighResolution(): ResolutionPreset {
        return hardwareClass.optimalResolution
    }

    override fun getFullHdResolution(): ResolutionPreset {
        return hardwareClass.optimalResolution
    }
}
