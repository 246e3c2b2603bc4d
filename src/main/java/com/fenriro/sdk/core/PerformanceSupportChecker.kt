/*
 * Reports ready only when the performance class is not PERF_C0_NOT_SUPPORTED and the device runs
 * API 22 (Lollipop MR1) or later.
 */
package com.fenriro.sdk.core

import android.os.Build

internal class PerformanceSupportChecker(private val hardwareClassProvider: PerformanceSource) : ReadyCheck {
    override fun isReady(): Boolean {
        val performanceClassCheck = hardwareClassProvider.getPerformanceClass() != PerformanceClass.PERF_C0_NOT_SUPPORTED
        val deviceSdkCheck = Build.VERSION.SDK_INT >= MIN_SDK_VERSION
        return performanceClassCheck && deviceSdkCheck
    }

    companion object {

        private const val MIN_SDK_VERSION = Build.VERSION_CODES.LOLLIPOP_MR1
    }
}
