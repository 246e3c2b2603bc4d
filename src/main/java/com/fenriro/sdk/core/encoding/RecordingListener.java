/*
 * Receives recording events: start result, encoded buffers, frame counts, saved file, video info,
 * stop, errors and per-frame texture data.
 */
package com.fenriro.sdk.core.encoding;

import java.nio.ByteBuffer;

public interface RecordingListener {

	void onStarted(int result);

	void onBufferReady(ByteBuffer buffer, int encodedType, int pts);

	void onFrameCount(int encodedFrames);

	void onFileSaved(String videoPath);

	void onVideoInfo(RecordedVideoInfo videoInfo);

	void onStopped();

	void onError(Exception exception);

	void onFrameData(int width, int height, int textureID, long timestampNs, float[] textureMatrix);

}
