/*
 * Shared per-frame step for export work: maps a logical output time to a source media time, draws
 * that frame with the effects drawer, and hands it to the encoder. The constructor registers the
 * task as the encoder's callback and builds a viewport the size of the export. Subclasses drive
 * rendering from onStart by calling renderFrame once per output frame, and implement drawFrame to
 * supply the source image. The timestamps and durations arrays share one index, derived by
 * converting logical nanoseconds to milliseconds.
 */
package com.fenriro.sdk.export2;

import android.util.Size;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.decode.ExportCallback;
import com.fenriro.sdk.editor.info.TimeBundle;
import com.fenriro.sdk.effect.index.FrameTimeUtils;
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer;
import com.fenriro.sdk.export.ExportParams;

/**
 * Base class for export work, such as {@link PictureExportTask}
 *
 */
abstract class BaseExportTask implements ExportCallback {

    protected final ExportParams settings;
    /**
     * Incremented once per renderFrame call that reaches encoding; calls dropped by the bounds
     * check are not counted.
     */
    protected int frameCounter;
    protected final Viewport viewport;
    private final int streamIndex;
    private final GLEffectsDrawer clock;
    /**
     * Source time for each index; the rate-scaled remainder is added to it to get the video time.
     */
    private final long[] timestamps;
    /**
     * Rate for each index, used to divide the remainder; must be at least as long as timestamps,
     * since both are read with the same index.
     */
    private final float[] durations;
    /**
     * Added to every computed video time to give the presentation time passed to the encoder.
     */
    private final long startOffsetUs;
    private final FrameEncoder encoder;

    BaseExportTask(
            ExportParams settings,
            int streamIndex,
            long startOffsetUs,
            GLEffectsDrawer clock,
            FrameEncoder encoder,
            long[] timeMap,
            float[] rateMap) {
        this.settings = settings;
        this.streamIndex = streamIndex;
        this.startOffsetUs = startOffsetUs;
        this.clock = clock;
        this.encoder = encoder;
        this.timestamps = timeMap;
        this.durations = rateMap;
        Size size = settings.getSize();
        viewport = new Viewport(0, 0, size.getWidth(), size.getHeight());
        // Registers this task for the encoder's callbacks, which arrive through onFinished.
        this.encoder.setListener(this);
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void drawFrame(GLEffectsDrawer clock, float mediaTime, TimeBundle timeBundle, Viewport viewport);

    protected void renderFrame(long logicalIdeal) {
        int frameIndex = TimeUnits.nanosToMillisInt(logicalIdeal);
        // Logical times past the end of the map are dropped without drawing, encoding or counting.
        if (frameIndex >= timestamps.length) {
            return;
        }
        // Find diff from start
        int diffFromStart = (int) (logicalIdeal % TimeUnits.millisToNanos(1L));
        long divided = FrameTimeUtils.divideByRate((long) diffFromStart, durations[frameIndex]);
        long atVideoTime = timestamps[frameIndex] + divided;
        // This sum is both the encoder's presentation time and, converted to seconds, the media
        // time given to the drawer.
        long decodeTargetTimeUs = startOffsetUs + atVideoTime;
        TimeBundle timeBundle = new TimeBundle(streamIndex, frameIndex);
        float mediaTimeSec = (float) TimeUnits.nanosToSeconds(decodeTargetTimeUs);

        // Make surface current
        encoder.presentFrame();

        drawFrame(clock, mediaTimeSec, timeBundle, viewport);

        // Encode frame
        encoder.encodeFrame(decodeTargetTimeUs);
        frameCounter++;
    }
}
