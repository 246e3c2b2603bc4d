/*
 * Outward event interface for camera users. It reports errors and failures, camera closing, size
 * and orientation changes, and per-frame metadata with face rectangles. It also reports preview
 * bitmaps, raw frame buffers, saved files with a time, flash availability, countdown values and
 * recording progress.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.util.Size;

import java.io.File;
import java.nio.ByteBuffer;

public interface CameraListener {

    void onError(final String errorMessage);

    void onCameraClosed();
    void onSizeChanged(final int width, final int height);
    void onFrameMetadata(int bearing, Size size, long timestamp, float[] faceRects);
    void onPreviewBitmap(Bitmap croppedBitmap);
    void onFileSaved(File file, long timeMs);
    void onMessage(String message);
    void onFailure(Throwable throwable);
    void onFlashChanged(boolean hasFlash);
    void onStateChanged(boolean surfaceCreated);
    void onFrameBuffer(ByteBuffer buffer, final int w, final int h);
    void onCountdown(int value);

    void onRecordingProgress(int recordedMs);

    void onOrientationChanged(int orientation);
}
