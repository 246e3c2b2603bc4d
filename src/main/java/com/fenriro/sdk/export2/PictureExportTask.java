/*
 * Exports a still image as a run of identical video frames. The slide is rendered once into a
 * clamped texture at construction, then onStart draws and encodes that texture once per frame
 * interval across the requested duration. Each frame goes through the base class's time mapping
 * and encoder, so only its media time and time bundle change. After the loop the average per-frame
 * time is logged and the texture is deleted.
 */
package com.fenriro.sdk.export2;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.decode.SlideshowMaker;
import com.fenriro.sdk.editor.info.TimeBundle;
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer;
import com.fenriro.sdk.export.ExportParams;

import java.util.concurrent.TimeUnit;

/**
 * Export work for image file type
 *
 */
class PictureExportTask extends BaseExportTask {

    private final int textureId;
    /**
     * Identity 4x4 matrix, passed as both transform arguments to the drawer.
     */
    private final float[] matrix = new float[16];
    /**
     * Length of the image's segment in nanoseconds; divided by the frame interval to get the frame
     * count.
     */
    final long durationNanos;

    PictureExportTask(
            ExportParams settings,
            int streamIndex,
            long startOffsetUs,
            long durationNanos,
            GLEffectsDrawer clock,
            FrameEncoder encoder,
            long[] timeMap,
            float[] rateMap,
            SlideshowMaker.Slide slide,
            SlideshowMaker.Scaler scaler) {
        super(settings, streamIndex, startOffsetUs, clock, encoder, timeMap, rateMap);
        Matrix.setIdentityM(matrix, 0);
        this.durationNanos = durationNanos;

        // The texture is created and filled with the slide once here; onStart deletes it after its
        // frame loop.
        textureId = GlUtils.createClampedTexture();
        slide.render(textureId, scaler);
    }

    private void logAverageFrameTime(long start, long end, long frames) {
        // With zero frames the average is reported as 0 instead of dividing by zero.
        String message = "Processing Image File to " + frames + " frames done. " +
                "AVG = " + TimeUnits.formatMillis(frames > 0 ? (end - start) / frames : 0L) + " ms per frame";
        ExportTask2.ExportLogger.logTimed(settings, message, start, end);
    }

    @Override
    public void onFinished() {
        // Only logs, so an encoder finish or drain failure does not stop the frame loop in
        // onStart.
        Log.d("ExportTask", "onEncodingErrorOccurred()");
    }

    @Override
    protected void drawFrame(GLEffectsDrawer clock, float mediaTime, TimeBundle timeBundle, Viewport viewport) {
        // The same texture and identity matrices are drawn for every frame.
        clock.drawWithMatrices(
                mediaTime, textureId, timeBundle, viewport, matrix,
                matrix, 0, false);
    }

    @Override
    protected void onStart() {
        long start = SystemClock.elapsedRealtimeNanos();
        long sec = TimeUnit.SECONDS.toNanos(1);
        // Integer division; if the rate were 30 the interval would be 33,333,333 ns, and a rate of
        // zero would throw ArithmeticException.
        long frameDuration = sec / RecordingParams.videoFrameRate();
        // Picture, repeat render same frame
        long frames = durationNanos / frameDuration;

        // Example: 2,000,000,000 ns at 33,333,333 ns per frame gives 60 frames; any tail shorter
        // than one interval is not rendered.
        for (int i = 0; i < frames; i++) {
            // i is widened to long before multiplying, so the logical time cannot overflow int.
            renderFrame(i * frameDuration);
        }

        // Log average time
        logAverageFrameTime(start, SystemClock.elapsedRealtimeNanos(), frames);
        int[] textures = new int[]{textureId};
        // Deleted only after every frame has been encoded, so the texture stays valid for the
        // whole loop.
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    @Override
    protected void onStop() {
        // Only logs; no resources are released here.
        Log.d("ExportTask", "PictureExportWork stop()");
    }
}
