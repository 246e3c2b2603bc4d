/*
 * Receives a frame as separate Y, U and V buffers with their row paddings, plus frame dimensions
 * and a cbcr buffer.
 */
package com.fenriro.android.sdk.camera;

import java.nio.ByteBuffer;

public interface FrameCallback{
   boolean onFrameAvailable(ByteBuffer ib_Y, int rowPaddingY, ByteBuffer ib_U, int rowPaddingU, ByteBuffer ib_V, int rowPaddingV, int frameWidth, int frameHeight, ByteBuffer cbcr);
}
