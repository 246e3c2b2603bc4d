/*
 * Controls a running encoding, which can be stopped or joined, and reports completion through
 * Listener.
 */
package com.fenriro.sdk.core.encoding

interface EncodingHandle {
    val effect: AudioSink

    fun stop()
    fun join()

    interface Listener {
        fun onFinished()
    }
}
