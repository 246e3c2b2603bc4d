/*
 * Builds an EncodingHandle for an AudioMediaEncoder, reporting to the given listener.
 */
package com.fenriro.sdk.core.encoding;

public interface EncoderFactory {

    EncodingHandle create(final AudioMediaEncoder encoder, final EncodingHandle.Listener listener);

}
