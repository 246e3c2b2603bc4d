/*
 * Package-private command set for the camera; CameraHandler implements it by queuing each call as
 * a message, so the call returns before the work runs.
 */
package com.fenriro.android.sdk.camera;

interface CameraController {
    void setTouchFocusArea(float focusX, float focusY, int previewWidth, int previewHeight, boolean isMirrored);

    void setRotationValue(int value);

    void applyDeviceParams(DeviceParams params);

    void invokeCallback(Callback callback);

    void applyCameraSettings(CameraFacing facing, int rotation, boolean isMirrored);

    void setFlash(boolean enabled);

    void startPreviewing();

    void stopPreviewing();

    void captureFrame();

    interface Callback {
        void run();
    }
}
