/*
 * Commands that CameraManager2 sends to a running render thread, through the thread's handler cast
 * to this type: surface sizing, pausing, stopping and destroying rendering, effect, background and
 * timestamp settings, full-image processing and recording to a file path. It also extends
 * FileReadyListener.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;

import com.fenriro.sdk.core.FileReadyListener;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

/** The interface describes render controller actions. */
interface RenderController extends FileReadyListener {

    void setSurfaceSize(int width, int height);

    void pauseRendering();

    void requestScreenshot();

    void updateFrame(long timeStampNanos);

    void stopRendering();

    void destroy();

    void setEffect(String effectName);

    void setTimestamp(long time);

    void setBackgroundUri(Uri uri);

    void setBackgroundMode(PiPParamsComposition mode);

    void processFullImage(FullImageDataParams data, ColorFormat source, ProcessImageParams target);

    void startRecording(String fileName, MicCaptureMode audio, float multiplier);

    void setTextureTarget(Framebuffer callback);
}
