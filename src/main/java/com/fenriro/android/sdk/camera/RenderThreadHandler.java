/*
 * Hands every call to a RenderThread as a Message posted to that thread's looper, so that all
 * rendering, recording and effect changes run on that one thread in the order they were sent.
 * handleMessage runs on the render thread and maps each message code to one RenderThread method,
 * unpacking arguments from arg1, arg2 or a holder object. The owner is held weakly, and messages
 * that arrive after it is gone are logged and dropped.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

import java.io.File;

/**
 * Posts render commands onto the RenderThread; it is also the handle that startAndWait returns.
 */
final class RenderThreadHandler extends WeakThreadHandler<RenderThread> implements RenderController, RecordingListener {
    private static final String TAG = "RenderThreadHandler";

    /**
     * Each code selects one branch in handleMessage, so the codes must stay distinct; a code with
     * no branch throws there.
     */
    private static final int MSG_PREPARE = 0;
    private static final int MSG_SURFACE_SIZE = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_SCREENSHOT = 3;
    private static final int MSG_FRAME = 4;
    private static final int MSG_STOP_RECORDING = 5;
    private static final int MSG_DESTROY = 6;
    private static final int MSG_EFFECT = 7;
    private static final int MSG_TIMESTAMP = 8;
    private static final int MSG_BACKGROUND_URI = 9;
    private static final int MSG_BACKGROUND_MODE = 10;
    private static final int MSG_FULL_IMAGE = 11;
    private static final int MSG_START_RECORDING = 12;
    private static final int MSG_RELEASE_FRAMEBUFFER = 13;
    private static final int MSG_RECORDING_STARTED = 14;
    private static final int MSG_FILE_READY = 15;

    /**
     * Bundles three recording arguments, because a Message carries only two ints and one object.
     */
    private static class RecordingMessage {
        final String fileName;
        final MicCaptureMode audio;
        final float multiplier;

        RecordingMessage(String fileName, MicCaptureMode audio, float multiplier) {
            this.fileName = fileName;
            this.audio = audio;
            this.multiplier = multiplier;
        }
    }

    /**
     * Bundles the three arguments of processFullImage for the same reason as RecordingMessage.
     */
    private static class ImageMessage {
        final FullImageDataParams data;
        final ColorFormat source;
        final ProcessImageParams target;

        ImageMessage(FullImageDataParams data, ColorFormat source, ProcessImageParams target) {
            this.data = data;
            this.source = source;
            this.target = target;
        }
    }

    RenderThreadHandler(RenderThread owner) {
        super(owner);
    }

    void prepare() {
        sendMessage(obtainMessage(MSG_PREPARE));
    }

    void setEffect(Uri uri) {
        // Goes through the same message as setBackgroundUri, so on the render thread it reaches
        // addMediaUri.
        setBackgroundUri(uri);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Width and height travel in arg1 and arg2, so no holder object is needed.
        sendMessage(obtainMessage(MSG_SURFACE_SIZE, width, height));
    }

    @Override
    public void pauseRendering() {
        sendMessage(obtainMessage(MSG_PAUSE));
    }

    @Override
    public void requestScreenshot() {
        sendMessage(obtainMessage(MSG_SCREENSHOT));
    }

    @Override
    public void updateFrame(long timeStampNanos) {
        // Only the newest camera frame is drawn.
        removeMessages(MSG_FRAME);
        sendMessage(obtainMessage(MSG_FRAME, timeStampNanos));
    }

    @Override
    public void stopRendering() {
        // Ends a recording in progress; a pending one ends at its first written frame.
        sendMessage(obtainMessage(MSG_STOP_RECORDING));
    }

    @Override
    public void destroy() {
        sendMessage(obtainMessage(MSG_DESTROY));
    }

    @Override
    public void setEffect(String effectName) {
        sendMessage(obtainMessage(MSG_EFFECT, effectName));
    }

    @Override
    public void setTimestamp(long time) {
        // The long is boxed into msg.obj, and handleMessage unboxes it for setAudioOffset.
        sendMessage(obtainMessage(MSG_TIMESTAMP, time));
    }

    @Override
    public void setBackgroundUri(Uri uri) {
        sendMessage(obtainMessage(MSG_BACKGROUND_URI, uri));
    }

    @Override
    public void setBackgroundMode(PiPParamsComposition mode) {
        sendMessage(obtainMessage(MSG_BACKGROUND_MODE, mode));
    }

    @Override
    public void processFullImage(FullImageDataParams data, ColorFormat source, ProcessImageParams target) {
        sendMessage(obtainMessage(MSG_FULL_IMAGE, new ImageMessage(data, source, target)));
    }

    @Override
    public void startRecording(String fileName, MicCaptureMode audio, float multiplier) {
        sendMessage(obtainMessage(MSG_START_RECORDING, new RecordingMessage(fileName, audio, multiplier)));
    }

    @Override
    public void setTextureTarget(Framebuffer callback) {
        // Despite the name, this posts the framebuffer for release on the render thread; the photo
        // thread calls it once it has read the pixels.
        sendMessage(obtainMessage(MSG_RELEASE_FRAMEBUFFER, callback));
    }

    @Override
    public void onRecordingStarted(VideoRecorder recorder) {
        // Passes the recorder to the render thread, where attachEncoder receives it.
        sendMessage(obtainMessage(MSG_RECORDING_STARTED, recorder));
    }

    @Override
    public void onFileReady(boolean success, File fileName) {
        // The success flag is carried as 1 or 0 in arg1 and the file in msg.obj.
        sendMessage(obtainMessage(MSG_FILE_READY, success ? 1 : 0, 0, fileName));
    }

    @Override
    public void handleMessage(Message msg) {
        final RenderThread renderThread = getOwner();
        // The owner is only weakly held; once it is gone, queued messages are dropped instead of
        // dispatched.
        if (renderThread == null) {
            Log.w(TAG, "Empty render thread");
            return;
        }
        switch (msg.what) {
            case MSG_PREPARE:
                renderThread.onSurfaceCreated();
                break;
            case MSG_SURFACE_SIZE:
                renderThread.surfaceChanged(msg.arg1, msg.arg2);
                break;
            case MSG_PAUSE:
                renderThread.pauseRendering();
                break;
            case MSG_SCREENSHOT:
                renderThread.requestScreenshot();
                break;
            case MSG_FRAME:
                renderThread.renderIteration((Long) msg.obj);
                break;
            case MSG_STOP_RECORDING:
                renderThread.cancelRecording();
                break;
            case MSG_DESTROY:
                // The file that the stop just before wrote is reported first: quitting drops it.
                if (hasMessages(MSG_FILE_READY)) {
                    // Re-posting puts the destroy after the queued file-ready message, and this
                    // repeats until none remains, so onFileReady runs before the looper quits.
                    sendMessage(obtainMessage(MSG_DESTROY));
                    break;
                }
                renderThread.onSurfaceDestroyed();
                renderThread.quitLooper();
                break;
            case MSG_EFFECT:
                renderThread.setColorEffectPath((String) msg.obj);
                break;
            case MSG_TIMESTAMP:
                renderThread.setAudioOffset((Long) msg.obj);
                break;
            case MSG_BACKGROUND_URI:
                renderThread.addMediaUri((Uri) msg.obj);
                break;
            case MSG_BACKGROUND_MODE:
                renderThread.addAudioSource((PiPParamsComposition) msg.obj);
                break;
            case MSG_FULL_IMAGE:
                final ImageMessage image = (ImageMessage) msg.obj;
                renderThread.processPhoto(image.data, image.source, image.target);
                break;
            case MSG_START_RECORDING:
                final RecordingMessage recording = (RecordingMessage) msg.obj;
                renderThread.startRecording(recording.fileName, recording.audio, recording.multiplier);
                break;
            case MSG_RELEASE_FRAMEBUFFER:
                renderThread.releaseFrameBuffer((Framebuffer) msg.obj);
                break;
            case MSG_RECORDING_STARTED:
                renderThread.attachEncoder((VideoRecorder) msg.obj);
                break;
            case MSG_FILE_READY:
                renderThread.onFileReady(msg.arg1 == 1, (File) msg.obj);
                break;
            default:
                // Only the codes defined above are ever sent, so any other value indicates a
                // message from outside this class.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
