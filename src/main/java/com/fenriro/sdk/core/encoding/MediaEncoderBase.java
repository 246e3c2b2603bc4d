/*
 * Drains encoded output from a MediaCodec into a shared muxer and tracks the time span that was
 * written. Subclasses create, start and feed the codec. drainEncoder then pulls output buffers,
 * registers the track with the muxer on the first format change, blocks until the muxer has
 * started or stopped, and writes each sample. close stops and releases the codec and, if a track
 * was added, stops the muxer. When set, the SyncControl listener is told register once the track
 * exists.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.fenriro.sdk.core.encoding.sync.SyncControl;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Base class wrapping a MediaCodec encoder whose output is written to the muxer
 */
abstract class MediaEncoderBase implements AutoCloseable {
    private static final String TAG = "MediaEncoderBase";

    /**
     * SINGLE_FRAME stops after one output buffer; MULTIPLE_FRAMES drains until no output is ready;
     * END_OF_STREAM keeps polling until the end-of-stream flag appears.
     */
    protected enum EncodeMode {
        END_OF_STREAM,
        SINGLE_FRAME,
        MULTIPLE_FRAMES
    }

    private final VideoEncoder muxer;
    final SyncControl listener;

    private final MediaCodec.BufferInfo bufferInfo;
    private int trackIndex = -1;
    private boolean formatReceived;

    MediaCodec codec;
    private boolean firstFrame = true;
    /**
     * Presentation time of the first output buffer whose time is above 0; a buffer at exactly 0 is
     * not counted as first.
     */
    private long firstPresentationUs;
    private long lastPresentationUs;

    MediaEncoderBase(VideoEncoder muxer, SyncControl listener) {
        this.muxer = muxer;
        this.listener = listener;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Adds one thirtieth of a second to the span so the last frame counts. For example, first
     * 100000 µs and last 2100000 µs give (2000000 + 33333) / 1000, which rounds to 2033 ms.
     */
    long getDurationMs() {
        return Math.round(
                (lastPresentationUs - firstPresentationUs + TimeUnit.SECONDS.toMicros(1) / 30)
                /
                1000.
        );
    }

    boolean drainEncoder(EncodeMode mode) {
        Log.d(TAG, "drainEncoder " + (isAudio() ? "audio" : "video") + " with mode " + mode);

        // Only subclasses whose input is a surface signal here; the others mark end of stream on
        // an input buffer.
        if (mode == EncodeMode.END_OF_STREAM && signalsEndOfInput()) {
            codec.signalEndOfInputStream();
        }

        while (true) {
            int outputBufferIndex;
            try {
                outputBufferIndex = codec.dequeueOutputBuffer(
                        bufferInfo,
                        0
                );
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception while dequeueOutputBuffer", e);
                // After a dequeue failure the codec is reset and the drain reports false.
                codec.reset();
                return false;
            }

            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (mode == EncodeMode.END_OF_STREAM) {
                    continue; // wait for MediaCodec.BUFFER_FLAG_END_OF_STREAM
                }
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change would need a second muxer track, so it is refused.
                if (formatReceived) {
                    throw new IllegalStateException("format changed twice");
                }

                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format, isAudio());

                // wait until the muxer has started or stopped
                if (!muxer.isReady()) {
                    // Polls every 100 ms while holding the muxer's monitor; an interrupt is logged
                    // and the waiting goes on.
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !muxer.isStopped()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                Log.w("MediaMuxer", "Cannot drain encoder", e);
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.register();
                }
                formatReceived = true;
            } else if (outputBufferIndex < 0) {
                // not expected for an encoder
            } else {
                // The first and last times feed getDurationMs; lastPresentationUs only ever grows.
                if (firstFrame && bufferInfo.presentationTimeUs > 0) {
                    firstFrame = false;
                    firstPresentationUs = bufferInfo.presentationTimeUs;
                }
                lastPresentationUs = Math.max(lastPresentationUs, bufferInfo.presentationTimeUs);

                ByteBuffer outputData = codec.getOutputBuffer(outputBufferIndex);
                if (outputData == null) {
                    throw new IllegalArgumentException(
                            "Index " + outputBufferIndex + " is not a dequeued output buffer" +
                                    "or the codec is configured with an output surface");
                }
                // Codec config data is not written as a sample: setting its size to 0 skips the
                // write, but the buffer is still released.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!formatReceived) {
                        throw new IllegalStateException("muxer hasn't started");
                    }

                    // Only a nonzero offset moves position and limit; with offset 0 the buffer is
                    // written as the codec returned it.
                    if (bufferInfo.offset > 0) {
                        outputData.position(bufferInfo.offset);
                        outputData.limit(bufferInfo.offset + bufferInfo.size);
                    }

                    // A failed write releases the buffer and reports false at once, leaving any
                    // further output in the codec.
                    if (!muxer.writeSampleData(trackIndex, outputData, bufferInfo)) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        return false;
                    }
                }
                codec.releaseOutputBuffer(outputBufferIndex, false);
                if (mode != EncodeMode.SINGLE_FRAME && ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)) {
                    continue; // more data available
                } else {
                    break; // expected result for single frame
                }
            }
        }
        return true;
    }

    protected abstract boolean isAudio();

    protected abstract boolean signalsEndOfInput();

    @Override
    public void close() {
        // codec is set to null so that a second close skips it; the muxer is stopped only if this
        // encoder added a track.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (formatReceived) {
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                Log.w("MediaMuxer", "Cannot close", e);
            }
        }
    }
}
