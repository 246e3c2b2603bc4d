package com.fenriro.sdk.core.media

import java.util.Arrays

/**
 * Represents audio data in PCM format.
 * 
 * @param sampleRate Sample rate
 * @param channelCount Number of audio channels
 * @param samples Audio samples
 */
data class PcmData(val sampleRate: Int, val channelCount: Int, val samples: ShortArray) {

    /**
     * The generated data-class equals would compare the arrays by reference, so samples are
     * compared element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PcmData) return false

        if (sampleRate != other.sampleRate) return false
        if (channelCount != other.channelCount) return false
        if (!Arrays.equals(samples, other.samples)) return false

        return true
    }

    /**
     * Must stay in step with equals, which is why the array is hashed by its content.
     */
    override fun hashCode(): Int {
        var result = sampleRate
        result = 31 * result + channelCount
        result = 31 * result + Arrays.hashCode(samples)
        return result
    }

    /**
     * Prints only the sample count, never the samples themselves.
     */
    override fun toString(): String {
        return "Sample rate: $sampleRate, Number of channels: $channelCount Data size: ${samples.size}"
    }
}
