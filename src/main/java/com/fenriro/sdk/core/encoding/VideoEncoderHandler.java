/*
 * Runs a video encoder's output draining on its own worker thread. encodeFrame posts message 1,
 * which drains one output frame; if that drain fails, the callback's onFrameReady runs and the
 * looper quits. stopEncoding drops all queued messages and posts message 2. That message drains
 * what remains, sends end of stream, closes the encoder and reports the duration through
 * onEncodingFinished.
 */
package com.fenriro.sdk.core.encoding;

import android.os.Message;

import com.fenriro.sdk.core.thread.BaseWorkThread;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

class VideoEncoderHandler extends WeakThreadHandler<VideoEncoderHandler.VideoEncoderThread> {

    static VideoEncoderHandler create(VideoMediaEncoder encoder, FrameCallback callback) {
        return new VideoEncoderThread(encoder, callback).startAndWait();
    }

    private VideoEncoderHandler(VideoEncoderThread thread) {
        super(thread);
    }

    @Override
    public void handleMessage(Message msg) {
        final VideoEncoderThread workThread = getOwner();

        if (workThread != null) {
            switch (msg.what) {
                case 1:
                    workThread.drainSingleFrame();
                    break;
                case 2:
                    workThread.finishStream();
                    workThread.quitLooper();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unknown Message " + msg.what
                    );
            }
        }
    }

    void encodeFrame() {
        sendMessage(obtainMessage(1));
    }

    void stopEncoding() {
        // Pending single-frame drains are removed so that the stop message is handled next.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(2));
    }

    static class VideoEncoderThread extends BaseWorkThread<VideoEncoderHandler> {

        private final VideoMediaEncoder encoder;
        private final FrameCallback callback;

        VideoEncoderThread(
                VideoMediaEncoder encoder,
                FrameCallback callback) {
            super("EncoderThread" + "Video");
            this.encoder = encoder;
            this.callback = callback;
        }

        @Override
        protected VideoEncoderHandler createHandler() {
            return new VideoEncoderHandler(this);
        }

        void drainSingleFrame() {
            // drainEncoder returns false only when the codec was reset or a muxer write failed,
            // and the thread then stops.
            if (!encoder.drainEncoder(MediaEncoderBase.EncodeMode.SINGLE_FRAME)) {
                if (callback != null) {
                    callback.onFrameReady();
                }
                quitLooper();
            }
        }

        void finishStream() {
            // Pending output is drained first. Because video reports signalsEndOfInput as true,
            // the END_OF_STREAM pass then signals end of input and waits for the end-of-stream
            // flag.
            encoder.drainEncoder(MediaEncoderBase.EncodeMode.MULTIPLE_FRAMES);
            encoder.drainEncoder(MediaEncoderBase.EncodeMode.END_OF_STREAM);
            encoder.close();
            // Read after close, which does not clear the recorded presentation times.
            long durationMs = encoder.getDurationMs();
            if (callback != null) {
                callback.onEncodingFinished(durationMs);
            }
        }
    }

    public interface FrameCallback {
        void onEncodingFinished(long durationMs);

        void onFrameReady();
    }
}
