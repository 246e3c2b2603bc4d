/*
 * Encodes each export request's list of clips into one video file and returns one clip range per
 * written file. A single EGL context serves all requests. For each request, a sync gate, an
 * encoder, an EGL surface over the encoder's input and a DualRenderer are created. A VideoTrimWork
 * then runs for each clip in order, with the running sum of clip durations as its time offset, so
 * the clips follow one another in the output. The file's duration is read back through
 * MediaDuration after end of stream.
 */
package com.fenriro.sdk.decode;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.ParcelUuid;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.config.VideoDrawParams;
import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.ThreadEncoderFactory;
import com.fenriro.sdk.core.encoding.VideoEncoder;
import com.fenriro.sdk.core.encoding.sync.SyncGate;
import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.media.PickerSource;
import com.fenriro.sdk.core.media2.MediaDuration;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.editor.ExportException;
import com.fenriro.sdk.editor.info.VideoRecordRange;
import com.fenriro.sdk.effect.render.DualRenderer;
import com.fenriro.sdk.ve.media.MediaSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class VideoExporter {

    /**
     * Volatile so that a write from cancel() on another thread is seen here. It is read only
     * between requests and between clips, so a clip that is already decoding runs to its end.
     */
    private volatile boolean cancelled = false;

    private final Context context;
    private final MediaDuration durationProvider;
    private final MediaSourceFactory sourceFactory;

    public VideoExporter(
            @NonNull Context context,
            @NonNull MediaSourceFactory sourceFactory,
            @NonNull MediaDuration durationProvider
    ) {
        this.context = context;
        this.sourceFactory = sourceFactory;
        this.durationProvider = durationProvider;
    }

    /**
     * Sets state on whichever context is current, so it must follow renderTarget.makeCurrent().
     */
    private static void setupRenderState(Size size) {
        // Disable culling
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Disable depth buffer
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Disable blending
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    @NonNull
    private List<VideoRecordRange> exportVideos(@NonNull List<ExportRequest> requests) throws ExportException {
        final List<VideoRecordRange> ranges = new ArrayList<>(requests.size());
        final EglCore renderCore = new EglCore(null, 2);

        for (ExportRequest request : requests) {
            if (cancelled) {
                renderCore.release();
                throw new ExportException("Canceled", null);
            }
            Size outputSize = request.size;
            String outputPath = request.file.getAbsolutePath();
            boolean useHwEncoder = request.useHardwareEncoder;
            List<VideoRecordRange> clipList = request.videos;

            final SyncGate gate = new SyncGate();

            GlUtils.checkGlError("Prepare GL in Export Thread");

            // VideoTrimWork calls isEmpty() on this object to decide, per frame, whether to write
            // audio or only release the gate.
            final AudioEncodeData audioEncodeData = useHwEncoder
                    ? AudioEncodeData.empty()
                    : AudioEncodeData.withExtraUri(Uri.EMPTY);
            final VideoEncoder encoder;

            try {
                encoder = new VideoEncoder(
                        null,
                        null,
                        new ThreadEncoderFactory(audioEncodeData.getSources()),
                        outputPath,
                        audioEncodeData,
                        gate,
                        0,
                        1.0f,
                        RecordingParams.videoFormat(outputSize, 1.0f),
                        outputSize
                );
                encoder.start();
            } catch (Exception e) {
                renderCore.release();
                throw new ExportException("Cannot create video!", e);
            }

            // The EGL surface wraps the encoder's input surface, so each swapBuffers in
            // VideoTrimWork hands a frame to the encoder.
            final EglOutputSurface renderTarget = new EglOutputSurface(renderCore, encoder.getInputSurface(), true);
            encoder.prepareInput();
            renderTarget.makeCurrent();
            setupRenderState(outputSize);

            final DualRenderer frameRenderer = new DualRenderer();
            // Output position for the next clip. Example: clips whose getDuration returns
            // 2,000,000,000 and 3,000,000,000 put the third clip's offset at 5,000,000,000.
            long startTime = 0;

            for (VideoRecordRange range : clipList) {
                if (cancelled) {
                    encoder.abort();
                    renderCore.release();
                    frameRenderer.release();
                    renderTarget.release();
                    throw new ExportException("Canceled", null);
                }
                final Uri videoUri = range.getSourceUri();

                final VideoTrimWork work = new VideoTrimWork(
                        context,
                        sourceFactory,
                        startTime,
                        TimeUnits.millisToNanos(range.getPlayFromMs()),
                        TimeUnits.millisToNanos(range.getPlayToMs()),
                        audioEncodeData,
                        videoUri,
                        encoder,
                        renderTarget,
                        gate,
                        frameRenderer,
                        outputSize,
                        range.getRotation(),
                        range.getDrawParams()
                );
                work.decodeTrimmedVideo();
                final Long duration = work.getDuration();

                // A null duration means no frame reached the trim start or decoding failed; the
                // encoder is aborted and the GL objects are released before throwing.
                if (duration == null) {
                    encoder.abort();
                    renderTarget.release();
                    frameRenderer.release();
                    renderCore.release();
                    throw new ExportException("Could not process video = " + videoUri, null);
                }

                startTime += duration;
            }
            // End of stream is signalled before release, and the file's duration is read only
            // after both.
            encoder.signalEndOfStream();
            encoder.release();
            renderTarget.release();
            frameRenderer.release();

            final VideoRecordRange rangeItem;
            try {
                // read back the duration of the exported file
                final Uri uri = Uri.fromFile(new File(outputPath));
                final long duration = durationProvider.getDurationMillis(context, uri, null);
                rangeItem = new VideoRecordRange(new ParcelUuid(UUID.randomUUID()), duration, 1.0f, uri, "video/mp4",0, duration, Rotation.ROTATION_0, VideoDrawParams.getDefault(), PickerSource.GALLERY);
            } catch (Exception e) {
                renderCore.release();
                throw new ExportException("Cannot create video!", e);
            }
            ranges.add(rangeItem);
        }
        renderCore.release();
        return ranges;
    }

    /**
     * Blocking: runs all requests in order on the calling thread and returns the ranges in request
     * order, or throws on the first failure or cancellation.
     */
    @WorkerThread
    @NonNull
    public List<VideoRecordRange> export(@NonNull List<ExportRequest> requests) throws ExportException {
        return exportVideos(requests);
    }

    /**
     * The flag is never cleared, so any later export call with requests fails at its first check.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Equality and hash both use all four fields, so equal requests hash alike.
     */
    public static final class ExportRequest {
        private final List<VideoRecordRange> videos;
        private final File file;
        private final Size size;
        private final boolean useHardwareEncoder;

        public ExportRequest(@NonNull List<VideoRecordRange> videos, @NonNull File file, boolean useHardwareEncoder, @NonNull Size size) {
            this.videos = videos;
            this.file = file;
            this.useHardwareEncoder = useHardwareEncoder;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ExportRequest that = (ExportRequest) o;
            return useHardwareEncoder == that.useHardwareEncoder
                    && videos.equals(that.videos)
                    && file.equals(that.file)
                    && size.equals(that.size);
        }

        @Override
        public int hashCode() {
            return Objects.hash(videos, file, useHardwareEncoder, size);
        }
    }
}
