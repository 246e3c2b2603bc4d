package com.fenriro.sdk.core

import android.util.Log

/**
 * Implementation of PerformanceSource for determining hardware class with given GPU renderer.
 */
internal class HardwareClassDetector : PerformanceSource {

    private var hardwareClass: PerformanceClass
        /**
         * Runs once at construction: reads the GL renderer and classifies it, so the class stays
         * fixed for this instance.
         */
        init {
            val renderer = GlContextThread().getGlVersion()
            hardwareClass = HardwareCapabilitiesDetector.detect(renderer)
            Log.d("HardwareCapDetector", "Hardware.Class = $hardwareClass")
        }

    override fun getPerformanceClass() =
        hardwareClass
}
