package com.fenriro.sdk.core.encoding

/**
 * Hardly coupled EncoderFactory implementation on the current implementation of [AudioEncoderHandler]
 */
class ThreadEncoderFactory(
    private val sourceParams: List<AudioSource>
) : EncoderFactory {
    /**
     * Every call passes the same sourceParams list to AudioEncoderHandler.create.
     */
    override fun create(encoder: AudioMediaEncoder, listener: EncodingHandle.Listener): EncodingHandle {
        return AudioEncoderHandler.create(encoder, listener, sourceParams)
    }
}
