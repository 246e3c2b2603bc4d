package com.fenriro.sdk.core.data

import java.nio.ByteBuffer

/**
 * The native library loads on first access to this object, before any external call can run.
 */
object AudioSamplesMixer {

    init {
        System.loadLibrary("native-core-sdk")
    }

    /**
     * Mix audio samples in source buffer to mix buffer with determined volume.
     *
     * @param sourceBuffer audio samples to mix
     * @param mixBuffer mixed audio samples
     * @param volume amount of volume for mixing audio
     */
    @JvmStatic
    external fun mixSamples(sourceBuffer: ByteBuffer, mixBuffer: ByteBuffer, volume: Int)

    /**
     * Set all samples with zero values in [buffer]
     *
     * @param buffer buffer for erase all samples
     */
    @JvmStatic
    external fun erase(buffer: ByteBuffer)
}
