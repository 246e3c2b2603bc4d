/*
 * Decodes one clip between its trim start and end, draws each kept frame into the encoder's input
 * surface, and feeds matching slices of the clip's decoded audio to the encoder's audio sink.
 * decodeTrimmedVideo first decodes the trimmed audio, or allocates a default buffer. It then
 * creates a source that delivers YUV frames to frameListener and plays until FINISHED. For each
 * kept frame the listener uploads the planes, requests the next frame, takes the SyncGate, writes
 * audio up to that frame, renders and drains the encoder. Afterwards getDuration gives the span
 * covered; null means no frame was kept.
 */
package com.fenriro.sdk.decode;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.config.VideoDrawParams;
import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.encoding.VideoEncoder;
import com.fenriro.sdk.core.encoding.sync.SyncGate;
import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.EglOutputSurface;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.media.Rational;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.effect.index.FrameTimeUtils;
import com.fenriro.sdk.effect.render.DualRenderer;
import com.fenriro.sdk.ve.media.AudioExtractor;
import com.fenriro.sdk.ve.media.CallbackRenderTarget;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.MediaSourceFactory;
import com.fenriro.sdk.ve.media.PlaybackController;
import com.fenriro.sdk.ve.media.VideoSource;
import com.fenriro.sdk.ve.media.YuvTextureUploader;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

@WorkerThread
public class VideoTrimWork {
    private static final String TAG = "VideoTrimWork";

    private final MediaSourceFactory mediaSourceFactory;
    private final Context context;
    /**
     * Position of this clip in the output; it is added to every video and audio timestamp.
     */
    private final long timeOffset;
    private final long trimStartNs;
    private final long trimEndNs;
    private final Uri uri;
    /**
     * audioTrack and audioEncoder are both null exactly when the audio data is empty, and
     * encodeAudio submits only when both are set.
     */
    private final @Nullable
    AudioSource audioTrack;
    @Nullable
    private final AudioSink audioEncoder;
    private final SyncGate writer;
    private final Viewport viewport;
    private final DualRenderer frameRenderer;
    private final VideoDrawParams frameParams;
    private final int[] textures = new int[3];
    private final CallbackRenderTarget.FrameCallback frameListener;
    private final VideoSource.FormatProvider decoderListener;

    private VideoSource player;
    private ByteBuffer audioBuffer;
    /**
     * Timestamp of the first kept frame. It is null until then and reset to null on decode
     * failure, which makes getDuration return null.
     */
    private Long startTime;
    private long lastVideoTime;

    public VideoTrimWork(
            @NonNull Context context,
            @NonNull MediaSourceFactory mediaSourceFactory,
            long timeOffset,
            long trimStartNs,
            long trimEndNs,
            @NonNull AudioEncodeData audioEncodingData,
            @NonNull Uri uri,
            @NonNull VideoEncoder videoEncoder,
            @NonNull EglOutputSurface renderTarget,
            @NonNull SyncGate writer,
            @NonNull DualRenderer frameRenderer,
            @NonNull Size size,
            @NonNull Rotation rotation,
            @NonNull VideoDrawParams frameParams
    ) {
        this.mediaSourceFactory = mediaSourceFactory;
        this.timeOffset = timeOffset;
        this.trimStartNs = trimStartNs;
        this.trimEndNs = trimEndNs;
        this.context = context;
        this.uri = uri;
        this.frameRenderer = frameRenderer;
        this.audioTrack = audioEncodingData.isEmpty() ? null : audioEncodingData.getSources().get(0);
        viewport = new Viewport(0, 0, size.getWidth(), size.getHeight());
        this.frameParams = frameParams;
        audioEncoder = audioEncodingData.isEmpty() ? null : videoEncoder.getAudioSink();
        this.writer = writer;

        decoderListener = new VideoSource.FormatProvider() {
            @NonNull
            @Override
            public FormatDrawParams getFormatDrawParams() {
                return new FormatDrawParams(frameParams, new Size(viewport.getWidth(), viewport.getHeight()));
            }

            @Override
            public void applyDecodeParams(@NonNull DecodeParams decodeParams) {
                decodeParams.setUserRotation(rotation.getAngle());
                // delete textures before (potentially) changing resolution
                GLES30.glDeleteTextures(textures.length, textures, 0);
                GlUtils.createTextures(textures);
                YuvTextureUploader.allocateTextures(decodeParams, textures);
            }
        };

        frameListener = new CallbackRenderTarget.FrameCallback() {
            // Byte offset in audioBuffer up to which audio has been submitted; 0 corresponds to
            // startTime.
            private int audioOffset;

            @Override
            public void onFrame(@NonNull DecodeParams decodeParams,
                                int index,
                                @NonNull ByteBuffer yuv,
                                long timestampMillis,
                                int flags) {
                long timestampUs = TimeUnits.millisToMicros(timestampMillis);
                // The first frame at or after the trim start fixes startTime. Earlier frames,
                // decoded because of the sync-frame seek, are dropped, their buffers handed back.
                if (timestampUs >= VideoTrimWork.this.trimStartNs && VideoTrimWork.this.startTime == null) {
                    VideoTrimWork.this.startTime = timestampUs;
                }
                if (VideoTrimWork.this.startTime == null) {
                    VideoTrimWork.this.player.seekToFrame(index);
                    return;
                }
                // Past the trim end the frame is not drawn; audio up to trimEndNs is flushed with
                // the finer final alignment.
                if (timestampUs > VideoTrimWork.this.trimEndNs) {
                    // write remaining part
                    writeAudioUpTo(VideoTrimWork.this.trimEndNs, false);
                    VideoTrimWork.this.player.pause();
                    return;
                }
                // upload frame
                YuvTextureUploader.uploadPlanes(decodeParams, textures, yuv);
                // seek next frame
                VideoTrimWork.this.player.seekToFrame(index);
                // Wait for previous drain
                VideoTrimWork.this.writer.awaitRelease();
                // The gate is held before audio is written and rendering starts. With no audio,
                // releaseSecond is called at once.
                VideoTrimWork.this.writer.block();
                // write audio chunk from previous frame until current frame
                if (audioEncodingData.isEmpty()) {
                    VideoTrimWork.this.writer.releaseSecond();
                } else {
                    writeAudioUpTo(timestampUs, true);
                }
                // store last frame time
                VideoTrimWork.this.lastVideoTime = timestampUs;
                // set render fbo to output buffer
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // bind viewport and clean
                VideoTrimWork.this.viewport.apply();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // render
                VideoTrimWork.this.frameRenderer.render(decodeParams, VideoTrimWork.this.textures);
                // transfer high res timestamps to encoder
                renderTarget.setPresentationTime(timestampUs - VideoTrimWork.this.startTime + timeOffset);
                // draw
                renderTarget.swapBuffers();
                // draw to file
                videoEncoder.drain();
            }

            // Aligns exclusiveEndTime - startTime with alignToFrameBoundary, using outputChannels
            // × 2048 for full buffers or channelCount × outputChannels for the final flush. On an
            // exception it logs and submits a zero-filled buffer of the finer unit at the end
            // position.
            private void writeAudioUpTo(long exclusiveEndTime, boolean fullBuffers) {
                int align = fullBuffers
                        ? (RecordingParams.outputChannels() * 2048)
                        : (RecordingParams.channelCount() * RecordingParams.outputChannels());
                try {
                    int end = FrameTimeUtils.alignToFrameBoundary(
                            exclusiveEndTime - VideoTrimWork.this.startTime,
                            align
                    );
                    // Only bytes not yet sent are written. Example: with audioOffset 8192 and an
                    // aligned end of 16384, 8192 bytes go out and audioOffset becomes 16384. An
                    // end of 8192 or less just releases the gate.
                    int length = end - audioOffset;
                    if (length > 0) {
                        writeAudioChunks(VideoTrimWork.this.audioBuffer, audioOffset, length);
                        audioOffset = end;
                    } else {
                        VideoTrimWork.this.writer.releaseSecond();
                    }
                } catch (Exception e) {
                    Log.e(TAG, " Audio Error = " + e.getMessage());
                    encodeAudio(
                            ByteBuffer.allocate(RecordingParams.channelCount() * RecordingParams.outputChannels()),
                            exclusiveEndTime - VideoTrimWork.this.startTime
                    );
                }
            }
        };
    }

    /**
     * Moves the source buffer's position to offset and returns a view that shares its content,
     * limited to requiredLength or to what remains. Example: offset 40960 in a 50,000-byte buffer,
     * asking for 20480, gives a limit of 9040.
     */
    @NonNull
    public static ByteBuffer sliceBuffer(ByteBuffer byteBuffer, int offset, int requiredLength) {
        ((Buffer) byteBuffer).position(offset);
        final ByteBuffer slice = byteBuffer.slice();
        ((Buffer) slice).limit(Math.min(requiredLength, slice.capacity()));
        return slice;
    }

    private void encodeAudio(@NonNull ByteBuffer data, long position) {
        if (audioEncoder != null && audioTrack != null) {
            audioEncoder.submitBuffer(
                    audioTrack.getUuid(),
                    data,
                    position
            );
        }
    }

    /**
     * Sends the range in 20480-byte chunks, the last one carrying the rest, each stamped at
     * timeOffset plus samplesToNanos of its offset. Example: a length of 50000 from 0 sends 20480,
     * 20480 and 9040 bytes at offsets 0, 20480 and 40960.
     */
    private void writeAudioChunks(@Nullable ByteBuffer audioBuffer, int offset, int length) {
        if (audioBuffer == null) {
            writer.releaseSecond();
            return;
        }
        while (length > 20480) {
            long position = timeOffset + RecordingParams.samplesToNanos(offset);
            ByteBuffer chunk = sliceBuffer(audioBuffer, offset, 20480);
            length -= 20480;
            offset += 20480;
            encodeAudio(chunk, position);
        }
        long position = timeOffset + RecordingParams.samplesToNanos(offset);
        ByteBuffer chunk = sliceBuffer(audioBuffer, offset, length);
        encodeAudio(chunk, position);
    }

    /**
     * Span from the first to the last kept frame plus one frame period, using getFrameCount() as
     * the rate, or 30 when it is 0 or there is no player. Example: 0 to 3,000,000,000 at 30 gives
     * 3,033,333,333.
     */
    @Nullable
    public Long getDuration() {
        if (startTime == null) {
            return null;
        }
        int frameRate = player != null ? player.getFrameCount() : 0;
        if (frameRate == 0) {
            frameRate = 30;
        }
        return (lastVideoTime - startTime) + (TimeUnit.SECONDS.toNanos(1) / frameRate);
    }

    /**
     * Needs the encoder's EGL surface current for the callbacks and the final texture deletion. An
     * audio failure is only printed. A video failure, including a play state other than FINISHED,
     * is logged and leaves startTime null. The textures are deleted in either case.
     */
    public void decodeTrimmedVideo() {
        try {
            if (audioTrack != null) {
                audioBuffer = AudioExtractor.decodeAudio(
                        context,
                        uri,
                        AudioExtractor.ResampleMode.NORMALIZED,
                        new Rational(trimStartNs, TimeUnits.secondsToNanos(1)),
                        new Rational(trimEndNs, TimeUnits.secondsToNanos(1))
                ).getByteBuffer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioBuffer == null) {
            audioBuffer = FrameTimeUtils.allocateDefaultBuffer(trimEndNs - trimStartNs);
        }

        try {
            player = mediaSourceFactory.createSource(
                    context,
                    uri,
                    new CallbackRenderTarget(frameListener),
                    decoderListener
            );
            // PREVIOUS_SYNC starts decoding at an earlier sync frame; the listener drops frames
            // before trimStartNs.
            player.seekTo(TimeUnits.microsToMillis(trimStartNs), PlaybackController.SeekMode.PREVIOUS_SYNC);
            final PlaybackController.PlayState state = player.play();
            if (state == PlaybackController.PlayState.FINISHED) {
                player.clear();
            } else {
                throw new IOException();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Cannot decode video = " + e.getMessage());
            startTime = null;
            if (player != null) {
                player.clear();
            }
        }

        GLES30.glDeleteTextures(textures.length, textures, 0);
        GlUtils.logGlError("Clear YUV Textures");
    }
}
