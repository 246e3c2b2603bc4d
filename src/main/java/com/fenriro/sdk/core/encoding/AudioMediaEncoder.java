/*
 * Feeds raw audio buffers into a MediaCodec encoder whose output MediaEncoderBase writes to the
 * muxer. configureEncoder must run first, since it creates and starts the codec. encodeBuffer then
 * copies each buffer into a codec input slot, draining output before and while it waits for one.
 * signalEndOfStream sets stopRequested so that the next queued buffer carries the end-of-stream
 * flag; the encoder then drains fully, closes, and ignores any further input.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.fenriro.sdk.core.encoding.sync.SyncControl;
import com.fenriro.sdk.core.media2.RecordingParams;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class wraps up the core components used for audio encoding
 */
public class AudioMediaEncoder extends MediaEncoderBase {
    /**
     * End time of the last queued buffer, used to stamp the end-of-stream buffer.
     */
    private long nextPresentationTime;
    private boolean stopRequested;
    private boolean eosQueued;

    public AudioMediaEncoder(VideoEncoder muxer, SyncControl listener) {
        super(muxer, listener);
    }

    private void sendEndOfStream() {
        drainEncoder(EncodeMode.END_OF_STREAM);
        close();
    }

    public void encodeBuffer(ByteBuffer audioBuffer, long presentationTime) {
        if (eosQueued) {
            return;
        }

        drainEncoder(EncodeMode.MULTIPLE_FRAMES);

        int size = 0;

        try {
            int inputBufferIndex;
            // Polls for an input buffer with zero timeout, draining output between tries so the
            // codec can free one.
            do {
                inputBufferIndex = codec.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    break;
                }

                drainEncoder(EncodeMode.MULTIPLE_FRAMES);
            } while (true);

            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            if (inputBuffer != null) {
                // Bytes beyond the input buffer's capacity are cut off and not encoded.
                audioBuffer.limit(
                        Math.min(
                                audioBuffer.limit(),
                                inputBuffer.capacity()
                        )
                );
                inputBuffer.clear();
                inputBuffer.put(audioBuffer);
                size = inputBuffer.position();
                // Once a stop is requested, this buffer goes in with the end-of-stream flag. The
                // codec is then drained to its end and closed, and eosQueued makes later calls
                // return at once.
                if (stopRequested) {
                    codec.queueInputBuffer(inputBufferIndex, 0, size, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    eosQueued = true;
                    sendEndOfStream();
                } else {
                    codec.queueInputBuffer(inputBufferIndex, 0, size, presentationTime, 0);
                }
            }
        }
        catch (Throwable throwable) {
            Log.w("MediaEncoderAudio", "Cannot process buffer", throwable);
        }

        // Advanced by samplesToMicros of the bytes copied. If an exception was swallowed before
        // the copy, size is 0 and the time stays at presentationTime.
        this.nextPresentationTime = presentationTime + RecordingParams.samplesToMicros(size);
        if(listener != null) {
            // releaseSecond runs on every call that gets past the eosQueued check, even when an
            // error was logged.
            listener.releaseSecond();
        }
    }

    @Override
    protected boolean isAudio() {
        return true;
    }

    @Override
    protected boolean signalsEndOfInput() {
        // Audio marks end of stream with a flag on its last input buffer, since
        // signalEndOfInputStream applies only to surface input.
        return false;
    }

    /**
     * This method prepares the audio encoder
     */
    public void configureEncoder() {
        try {
            codec = MediaCodec.createEncoderByType(RecordingParams.audioMimeType());
        } catch (IOException e) {
            Log.w("MediaEncoderAudio", "Cannot prepare", e);
            throw new IllegalStateException("Cannot prepare", e);
        }

        MediaFormat mediaFormat = RecordingParams.audioFormat();
        codec.configure(
                mediaFormat,
                null,
                null,
                MediaCodec.CONFIGURE_FLAG_ENCODE
        );
        codec.start();
    }

    public void signalEndOfStream() {
        stopRequested = true;
        // A zero-filled buffer of channelCount() bytes, stamped nextPresentationTime, carries the
        // end-of-stream flag just after the last real sample.
        encodeBuffer(
                ByteBuffer.allocate(RecordingParams.channelCount()),
                nextPresentationTime
        );
    }
}
