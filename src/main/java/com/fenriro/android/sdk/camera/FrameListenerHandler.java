/*
 * Bridges frame events to a FrameListener on another thread. Each producer method wraps its value
 * in a Message with a fixed code and sends it, and handleMessage later unpacks the message on this
 * handler's looper and calls the matching listener method. Ints go in arg1, while booleans (boxed)
 * and objects go in obj. The listener is held only weakly, so events that arrive after it has been
 * collected are dropped without any log.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.params.FullImageDataParams;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

final class FrameListenerHandler extends Handler implements FrameCallbacks {

    /**
     * Raw WeakReference: handleMessage must cast what get returns, and the reference does not keep
     * the listener alive.
     */
    private final WeakReference listenerRef;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, which
     * decides where listener calls run; constructing this on a thread without a Looper throws.
     */
    FrameListenerHandler(FrameListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onStarted() {
        final Message message = new Message();
        message.what = 13;
        sendMessage(message);
    }

    @Override
    public void onIntSet(int value) {
        // The value goes in arg1; arg2 is unused and set to 0.
        sendMessage(obtainMessage(7, value, 0));
    }

    public void onBitmapSet(Bitmap croppedBitmap) {
        final Message message = new Message();
        message.obj = croppedBitmap;
        message.what = 8;
        sendMessage(message);
    }

    @Override
    public void onImageParams(FullImageDataParams fullImageDataParams) {
        final Message message = new Message();
        message.obj = fullImageDataParams;
        message.what = 6;
        sendMessage(message);
    }

    @Override
    public void onNameSet(String name) {
        sendMessage(obtainMessage(10, name));
    }

    public void onErrorSet(Throwable throwable) {
        sendMessage(obtainMessage(12, throwable));
    }

    @Override
    public void onFlagSet(boolean hasFlash) {
        final Message message = new Message();
        // The boolean is autoboxed into obj and unboxed again in case 3 of handleMessage.
        message.obj = hasFlash;
        message.what = 3;
        sendMessage(message);
    }

    @Override
    public void onStopped() {
        sendMessage(obtainMessage(2));
    }

    @Override
    public void onTextSet(String text) {
        final Message message = new Message();
        message.obj = text;
        message.what = 1;
        sendMessage(message);
    }

    public void onToggleSet(boolean value) {
        final Message message = new Message();
        message.obj = value;
        message.what = 4;
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        final FrameListener listener = (FrameListener) this.listenerRef.get();
        if (listener != null) {
            switch (msg.what) {
                case 1:
                    listener.onText((String) msg.obj);
                    break;
                case 2:
                    listener.onFinish();
                    break;
                case 3:
                    listener.onFlag((Boolean) msg.obj);
                    break;
                case 4:
                    listener.onToggle((Boolean) msg.obj);
                    break;
                case 5:
                    listener.onBuffer((ByteBuffer) msg.obj);
                    break;
                case 6:
                    listener.onImageData((FullImageDataParams) msg.obj);
                    break;
                case 7:
                    listener.onIntValue(msg.arg1);
                    break;
                case 8:
                    listener.onBitmap((Bitmap) msg.obj);
                    break;
                case 10:
                    listener.onNamed((String) msg.obj);
                    break;
                case 11:
                    listener.onSizeSet(msg.arg1, msg.arg2);
                    break;
                case 12:
                    listener.onError((Throwable) msg.obj);
                    break;
                case 13:
                    listener.onStart();
                    break;
                default:
                    // Unknown codes are only logged, under the "CameraHandler" tag, instead of
                    // throwing as CameraHandler does.
                    Log.w("CameraHandler", "Unknown msg: " + msg.what);
            }
        }
    }
}
