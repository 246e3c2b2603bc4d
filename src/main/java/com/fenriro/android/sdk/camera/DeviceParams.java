package com.fenriro.android.sdk.camera;

/**
 * Camera hardware fps mode (also read as the camera settings by the camera thread): ADAPTIVE lets
 * the auto-exposure pick a variable frame rate range, FIXED asks for a constant frame rate.
 */
public enum DeviceParams {
    ADAPTIVE,
    FIXED;

    public static DeviceParams getDefault() {
        return ADAPTIVE;
    }
}
