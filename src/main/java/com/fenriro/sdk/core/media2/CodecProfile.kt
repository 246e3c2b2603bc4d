/*
 * Holds a process-wide codec profile that chooses which CodecType values are allowed, with a
 * one-step fallback from HEVC to the AVC profiles.
 */
package com.fenriro.sdk.core.media2

enum class CodecProfile {
    HEVC,
    AVC_PROFILES,
    BASELINE,
    ;

    val availableTypes: Array<CodecType>
        get() = when (this) {
            HEVC -> CodecType.values()
            // Every codec type except H265_MAIN.
            AVC_PROFILES -> CodecType.values().toList().minus(CodecType.H265_MAIN).toTypedArray()
            BASELINE -> arrayOf(CodecType.H264_BASELINE_FALLBACK)
        }

    companion object {
        @JvmStatic
        var configuration = CodecProfile.HEVC

        @JvmStatic
        fun switchToFallback(): Boolean {
            // Only HEVC falls back; other profiles return false and stay unchanged.
            when (configuration) {
                CodecProfile.HEVC -> {
                    configuration = AVC_PROFILES
                    return true
                }
                else -> {}
            }

            return false
        }
    }
}
