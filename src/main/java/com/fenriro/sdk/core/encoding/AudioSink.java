/*
 * Receives audio buffers tagged with a track id and timestamp.
 */
package com.fenriro.sdk.core.encoding;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;

public interface AudioSink {
    void submitBuffer(ParcelUuid trackId, ByteBuffer buffer, long presentationTimestampUs);
}
