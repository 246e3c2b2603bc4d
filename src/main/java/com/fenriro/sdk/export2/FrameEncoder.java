/*
 * Pairs a video encoder with an EGL window surface on its input, so GL drawing becomes encoded
 * frames. The constructor prepares and starts the encoder, wraps its input surface for EGL and
 * makes that surface current; callers then repeat presentFrame, draw, encodeFrame, and finish with
 * release. One ExportCallback is notified both when the encoder reports a ready file and when
 * draining fails.
 */
package com.fenriro.sdk.export2;

import android.media.MediaFormat;

import com.fenriro.sdk.core.FileReadyListener;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.EncoderFactory;
import com.fenriro.sdk.core.encoding.VideoEncoder;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.decode.ExportCallback;
import com.fenriro.sdk.export.ExportParams;

import java.io.IOException;

/**
 * This Class is kind of mixture of OutputSurface and VideoEncoder
 *
 */
class FrameEncoder {

    private final VideoEncoder encoder;
    private final EglOutputSurface eglSurface;

    /**
     * Set after construction through setListener and cleared by release; both readers check it for
     * null.
     */
    private ExportCallback listener;

    FrameEncoder(
            String key,
            EncoderFactory factory,
            AudioEncodeData audioEncodeData,
            EglCore mEglCore,
            MediaFormat format,
            ExportParams params) throws IOException {

        // Only a true flag from the encoder triggers onFinished; a false flag is ignored.
        FileReadyListener readyListener = (b, mShortFilePath) -> {
            if (b && listener != null) {
                listener.onFinished();
            }
        };

        try {
            // create surface for encoder
            encoder = new VideoEncoder(
                    readyListener,
                    null,
                    factory,
                    key,
                    audioEncodeData,
                    null,
                    0L,
                    1.0f,
                    format,
                    params.getSize());
            encoder.prepare();
        } catch (IOException e) {
            // On prepare failure the EGL core is released here and a new IOException without the
            // original cause is thrown; the original is only printed.
            e.printStackTrace();
            mEglCore.release();
            throw new IOException();
        }

        // create surface for encoder that work inside EGL
        eglSurface = new EglOutputSurface(mEglCore, encoder.getInputSurface(), true);

        // Started only after its input surface has been wrapped, and the surface is then made
        // current so drawing that follows targets the encoder.
        encoder.start();
        // Making output surface current
        eglSurface.makeCurrent();
    }

    void encodeFrame(long decodeTimeUs) {
        // The presentation time is stamped before swapBuffers, which submits the drawn frame to
        // the encoder input with that time.
        eglSurface.setPresentationTime(decodeTimeUs);
        eglSurface.swapBuffers();

        try {
            // Drains encoded output after each frame; an IllegalStateException aborts the encoder
            // and notifies the listener through the same onFinished used for a ready file.
            encoder.drain();
        } catch (IllegalStateException e) {
            encoder.abort();
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    void setListener(ExportCallback listener) {
        this.listener = listener;
    }

    public void release() {
        // Cleared first, so callbacks fired during finish or stop no longer reach the task.
        this.listener = null;
        // Finish, stop and release run in this order; none of them touches the EGL surface or
        // core.
        encoder.finish();
        encoder.stop();
        encoder.release();
    }

    // Makes output surface current
    void presentFrame() {
        // Must run before each frame is drawn so GL commands target the encoder's surface.
        eglSurface.makeCurrent();
    }
}
