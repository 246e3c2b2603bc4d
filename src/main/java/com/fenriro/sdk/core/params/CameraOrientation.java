package com.fenriro.sdk.core.params;

/**
 * Rotation of a camera frame relative to the display, in clockwise steps of 90 degrees.
 */
public enum CameraOrientation {
    DEG_0(0),
    DEG_90(90),
    DEG_180(180),
    DEG_270(270);

    private final int degrees;

    CameraOrientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
