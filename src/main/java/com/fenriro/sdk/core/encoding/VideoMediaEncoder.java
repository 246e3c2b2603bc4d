/*
 * Creates and runs a surface-input video encoder and drains its output through MediaEncoderBase.
 * startEncoder picks a codec for the format, configures it, creates the input surface and starts
 * it, retrying once after a recoverable CodecException. getInputSurface returns null until then.
 * Each drain also calls the listener's releaseFirst, and close releases the surface before the
 * codec and muxer.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.encoding.sync.SyncControl;
import com.fenriro.sdk.core.media2.RecordingParams;

import java.io.IOException;

/**
 * This class wraps up the core components used for surface-input video encoding
 */
class VideoMediaEncoder extends MediaEncoderBase {
    private final MediaFormat format;
    private Surface inputSurface;

    VideoMediaEncoder(
            VideoEncoder muxer,
            SyncControl listener,
            MediaFormat format,
            Size videoSize,
            float fps
    ) {
        super(muxer, listener);
        // A null format falls back to RecordingParams.videoFormat built from videoSize and fps;
        // otherwise those two arguments are unused.
        this.format =
                format == null
                        ? RecordingParams.videoFormat(videoSize, fps)
                        : format;

    }

    /**
     * Tries the encoder that MediaCodecList picks for the full format, then any encoder for its
     * MIME type. Returns null if both fail, so callers must check.
     */
    private MediaCodec createCodec(MediaFormat format)
    {
        MediaCodec codec = null;

        try {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            String codecName = mediaCodecList.findEncoderForFormat(format);
            codec = MediaCodec.createByCodecName(codecName);
        } catch (MediaCodec.CodecException | IOException | NullPointerException e) {
            Log.d("MediaEncoderVideo", "Error while create encoder by codec name", e);
        }

        if (codec == null) {
            try {
                codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            } catch (MediaCodec.CodecException | IOException e) {
                Log.e("MediaEncoderVideo", "Error while create encoder by type", e);
            }
        }

        return codec;
    }

    private String describeError(MediaCodec.CodecException e) {
        String description = "MediaCodec exception:\nDiagnostic info: " + e.getDiagnosticInfo();
        // getErrorCode exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            description += "\nError code: " + e.getErrorCode();
        }

        return description;
    }

    @Override
    boolean drainEncoder(EncodeMode mode) {
        boolean result = super.drainEncoder(mode);
        // releaseFirst runs after every drain, whatever its result.
        if (listener != null) {
            listener.releaseFirst();
        }
        return result;
    }

    @Override
    protected boolean isAudio() {
        return false;
    }

    @Override
    protected boolean signalsEndOfInput() {
        // Surface input cannot carry an end-of-stream flag on a buffer, so end of input is
        // signalled on the codec.
        return true;
    }

    @Override
    public void close() {
        if (inputSurface != null) {
            inputSurface.release();
        }
        super.close();
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * This method prepares the video encoder
     *
     * @throws IllegalStateException if the encoder cannot be created
     */
    public void startEncoder() {
        codec = createCodec(format);

        if (codec == null) {
            throw new IllegalStateException("Failed to create encoder");
        }

        try {
            codec.configure(
                    format,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
            );
            // The input surface must be created after configure and before start.
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (MediaCodec.CodecException e) {
            // Only recoverable errors are retried: the codec is stopped, reconfigured and given a
            // new surface, and any failure during the retry propagates.
            if (!e.isRecoverable()) {
                String description = describeError(e);
                Log.e("MediaEncoderVideo", description);
                throw e;
            }
            codec.stop();
            codec.configure(
                    format,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
            );
            // The surface from the failed attempt, if any, is released before a new one replaces
            // it.
            if (inputSurface != null) {
                inputSurface.release();
            }
            inputSurface = codec.createInputSurface();
            codec.start();
        }
    }
}
