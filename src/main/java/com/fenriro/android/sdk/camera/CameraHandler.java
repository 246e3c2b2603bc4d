/*
 * Turns CameraController calls into Android Messages keyed by small integer codes. When the
 * handler's looper runs each message, it dispatches the code to a matching method on the owning
 * camera thread. Commands therefore run one at a time in the order they were sent, and callers
 * never block. Small values go into arg1 and arg2, with booleans as 1 or 0, while multi-value
 * requests are wrapped in an immutable holder placed in obj. The owner is fetched through getOwner
 * for every message, and the message is skipped with a warning when that returns null.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.thread.WeakThreadHandler;

/**
 * Передает команды камере сообщениями в поток камеры.
 */

class CameraHandler extends WeakThreadHandler<CameraThread> implements
        CameraController {

    private static final String TAG = "CameraHandler";

    /**
     * Packs facing, rotation and mirroring into one object for msg.obj, since a Message offers
     * only two int arguments; the final fields keep the values fixed while the message waits in
     * the queue.
     */
    private static class SettingsMessage {
        private final CameraFacing facing;
        private final int rotation;
        private final boolean mirrored;

        SettingsMessage(CameraFacing facing, int rotation, boolean mirrored) {
            this.facing = facing;
            this.rotation = rotation;
            this.mirrored = mirrored;
        }
    }

    /**
     * Holder for a focus tap: the point plus the preview width, height and mirroring it belongs
     * to, passed whole through msg.obj to focusAtPoint.
     */
    private static class TouchMessage {
        private final float x;
        private final float y;
        private final int width;
        private final int height;
        private final boolean mirrored;

        public TouchMessage(float x, float y, int width, int height, boolean mirrored) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.mirrored = mirrored;
        }
    }

    public CameraHandler(CameraThread owner){
        super(owner);
    }

    @Override
    public void invokeCallback(CameraController.Callback callback) {
        // Code 0 is handled by stopThread with this callback, so invoking a callback also asks the
        // camera thread to stop; messages queued before it still run first.
        sendMessage(obtainMessage(0, callback));
    }

    @Override
    public void setRotationValue(int value) {
        sendMessage(obtainMessage(8, value, 0));
    }

    @Override
    public void applyDeviceParams(DeviceParams params) {
        sendMessage(obtainMessage(15, params));
    }

    @Override
    public void applyCameraSettings(CameraFacing facing, int rotation, boolean mirrored) {
        // keep only the latest request
        removeMessages(1);
        // The removal only drops still-pending code-1 messages; a request already being handled
        // runs to completion.
        sendMessage(obtainMessage(1,
                new SettingsMessage(facing, rotation, mirrored)));
    }

    @Override
    public void setFlash(boolean enabled) {
        boolToInt(enabled);
        // The flag travels as arg1 (1 or 0) and is turned back into a boolean by isPositive in
        // handleMessage.
        sendMessage(obtainMessage(11, enabled ? 1 : 0, 0));
    }

    public void setPreviewEnabled(boolean enabled) {
        sendMessage(obtainMessage(14, enabled ? 1 : 0, 0));
    }

    @Override
    public void startPreviewing() {
        sendMessage(obtainMessage(2));
    }

    @Override
    public void stopPreviewing() {
        sendMessage(obtainMessage(6));
    }

    @Override
    public void handleMessage(Message msg) {
        CameraThreadApi cameraThread = getOwner();
        if (cameraThread != null){
            switch (msg.what){
                case 1:
                    final SettingsMessage message = (SettingsMessage) msg.obj;
                    cameraThread.openCamera(message.facing, message.rotation, message.mirrored);
                    break;
                case 2:
                    cameraThread.startPreview();
                    break;
                case 6:
                    cameraThread.stopPreview();
                    break;
                case 9:
                    cameraThread.closeCamera();
                    break;
                case 7:
                    // Only arg1 equal to 1 counts as true; any other value, such as 2, means
                    // false.
                    cameraThread.setMirrored(msg.arg1 == 1);
                    break;
                case 3:
                    // Width and height arrive in arg1 and arg2 respectively.
                    cameraThread.setPreviewSize(msg.arg1, msg.arg2);
                    break;
                case 11:
                    cameraThread.setFlashEnabled(isPositive(msg.arg1));
                    break;
                case 0:
                    cameraThread.stopThread((CameraController.Callback) msg.obj);
                    break;
                case 12:
                    final TouchMessage touchMessage = (TouchMessage) msg.obj;
                    cameraThread.focusAtPoint(touchMessage.x, touchMessage.y,
                            touchMessage.width, touchMessage.height, touchMessage.mirrored);
                    break;
                case 8:
                    cameraThread.setZoomLevel(msg.arg1);
                    break;
                case 14:
                    cameraThread.setAudioMuted(msg.arg1 == 1);
                    break;
                case 15:
                    cameraThread.applySettings((DeviceParams) msg.obj);
                    break;
                case 10:
                    cameraThread.captureFrame();
                    break;
                default:
                    // An unrecognised code throws on the looper thread instead of being ignored,
                    // so each code that is sent needs a case here.
                    throw new RuntimeException("unknown message " + msg.what);
            }
        } else {
            Log.w(TAG, "Empty camera thread");
        }
    }

    @Override
    public void captureFrame() {
        sendMessage(obtainMessage(10));
    }

    @Override
    public void setTouchFocusArea(float focusX, float focusY, int previewWidth, int previewHeight, boolean isMirrored) {
        sendMessage(obtainMessage(12, new TouchMessage(focusX, focusY, previewWidth, previewHeight, isMirrored)));
    }
}
