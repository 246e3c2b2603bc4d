package com.fenriro.sdk.types;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.params.CameraOrientation;

import java.nio.ByteBuffer;

/**
 * One camera, video or photo frame for the effect player: up to three planes with their row and
 * pixel strides (plane 0 only for packed 4-byte pixels), the image format, and how the camera
 * sees the face.
 */
@Keep
public final class FullImageData {
    final int width;

    final int height;

    final ByteBuffer[] planes;

    final int[] rowStrides;

    final int[] pixelStrides;

    final int pixelFormat;

    final CameraOrientation cameraOrientation;

    final boolean requireMirroring;

    final int faceOrientation;

    public FullImageData(
            int width,
            int height,
            ByteBuffer[] planes,
            int[] rowStrides,
            int[] pixelStrides,
            int pixelFormat,
            CameraOrientation cameraOrientation,
            boolean requireMirroring,
            int faceOrientation) {
        this.width = width;
        this.height = height;
        this.planes = planes;
        this.rowStrides = rowStrides;
        this.pixelStrides = pixelStrides;
        this.pixelFormat = pixelFormat;
        this.cameraOrientation = cameraOrientation;
        this.requireMirroring = requireMirroring;
        this.faceOrientation = faceOrientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public ByteBuffer getPlane(int index) {
        return planes[index];
    }

    public int getRowStride(int index) {
        return rowStrides[index];
    }

    public int getPixelStride(int index) {
        return pixelStrides[index];
    }
}
