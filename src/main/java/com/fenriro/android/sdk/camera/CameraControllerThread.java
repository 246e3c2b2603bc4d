/*
 * Turns one rendered framebuffer into a JPEG file on its own thread. onPrepared makes a GL context
 * that shares the render thread's context and makes it current on a 1x1 offscreen surface, so the
 * framebuffer can be read here. processFrame reads the pixels, hands the framebuffer back to the
 * render thread at once, writes the file, reports success or error through the recording handler
 * and quits the looper. onExit then frees the surface and the context.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.fenriro.sdk.core.encoding.RecordingHandler;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.thread.BaseWorkThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Saves one photo: reads the framebuffer the render thread filled into a JPEG file, then hands the
 * framebuffer back to the render thread for release and ends.
 */
class CameraControllerThread extends BaseWorkThread<CameraThreadHandler> {
    private static final String TAG = "CameraControllerThread";

    private final EglCore sharedCore;
    private final RenderController renderController;
    private final RecordingHandler recordingHandler;
    private final String photoPath;
    private EglCore eglCore;
    private OffscreenSurface surface;

    CameraControllerThread(EglCore sharedCore, RenderController renderController, RecordingHandler recordingHandler, String photoPath) {
        super("CameraControllerThread");
        this.sharedCore = sharedCore;
        this.renderController = renderController;
        this.recordingHandler = recordingHandler;
        this.photoPath = photoPath;
    }

    @Override
    protected CameraThreadHandler createHandler() {
        return new CameraThreadHandler(this);
    }

    @Override
    protected void onPrepared() {
        // Shares the render thread's context, which is what makes the framebuffer readable from
        // this thread.
        eglCore = new EglCore(sharedCore.getContext(), 2);
        // A 1x1 surface, because the thread only needs a current context and never draws to it.
        surface = new OffscreenSurface(eglCore, 1, 1);
        surface.makeCurrent();
    }

    void processFrame(Framebuffer framebuffer) {
        final int width = framebuffer.getWidth();
        final int height = framebuffer.getHeight();
        // Four bytes for each RGBA pixel, matching what glReadPixels writes with GL_RGBA and
        // GL_UNSIGNED_BYTE.
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Sent only after glReadPixels has copied the pixels, so the render thread may release the
        // framebuffer while the file is still being written.
        renderController.setTextureTarget(framebuffer);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Reported only after compress has returned; an IOException from opening or writing
            // the file goes to sendError instead.
            recordingHandler.sendFileSaved(photoPath);
        } catch (IOException e) {
            Log.w(TAG, "Cannot save photo " + photoPath, e);
            recordingHandler.sendError(e);
        } finally {
            bitmap.recycle();
        }
        // The thread handles a single frame and then ends, which runs onExit.
        quitLooper();
    }

    @Override
    protected void onExit() {
        if (surface != null) {
            // The surface is released before the context it was created on.
            surface.release();
        }
        if (eglCore != null) {
            eglCore.release();
        }
    }
}
