/*
 * Holds fields from a WAV format chunk and the chunk tags the reader matches as little-endian
 * ints.
 */
package com.fenriro.sdk.core.media2

data class WavHeader(val audioFormat: Short, private val channelsCount: Short, private val sampleRate: Int, private val bitsPerSample: Short) {

    companion object{
        const val RIFF = 0x46464952 // RIFF
        const val WAVE = 0x45564157 // WAVE
        const val FMT = 0x20746d66 // fmt
        const val DATA = 0x61746164 // data
    }
}
