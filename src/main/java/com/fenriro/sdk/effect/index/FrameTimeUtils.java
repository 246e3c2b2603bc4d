/*
 * Converts nanosecond durations into PCM byte counts and allocates direct buffers of that size.
 * Channel count, sample rate and frame size come from RecordingParams. Every count is rounded down
 * with floorToMultiple, which is why the allocators add 1% headroom before aligning.
 */
package com.fenriro.sdk.effect.index;

import android.media.AudioFormat;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.media2.RecordingParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FrameTimeUtils {

    // Bytes per sample of a PCM encoding, 0 for unknown encodings
    public static int mapSampleFormat(int format) {
        switch (format) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The format argument is used as the step size, not as an encoding constant, so a zero value
     * makes the modulo throw ArithmeticException. After rounding down, one further step is
     * subtracted: an aligned 1000 with step 4 gives 996, and results below zero clamp to 0.
     */
    public static int alignToFrameBoundary(long timeNs, int format) {
        long offset = (long) (int) Math.round(
                TimeUnits.nanosToSeconds(timeNs)
                        * RecordingParams.channelCount()
                        * RecordingParams.outputChannels()
                        * RecordingParams.sampleRate()
        );

        offset = FrameTimeUtils.floorToFrameDuration(offset);

        int bytesPerFrame = (int) offset;
        int multiple = format;

        int remainder = bytesPerFrame % multiple;
        bytesPerFrame -= remainder;
        bytesPerFrame -= multiple;

        return Math.max(0, bytesPerFrame);
    }

    /**
     * The count is passed through TimeUnits.millisToNanos and then divided by scale, so with a
     * scale of 2 the converted time is halved.
     */
    public static long frameToScaledTime(int itemRemainingFrames, float scale) {
        double scaleReciprocal = 1.0 / scale;
        double remainingMicroSeconds = TimeUnits.millisToNanos(itemRemainingFrames);
        return (long) (remainingMicroSeconds * scaleReciprocal);
    }

    public static long floorToFrameDuration(long rawSize) {
        return FrameTimeUtils.floorToMultiple(rawSize, RecordingParams.bytesPerFrame());
    }

    public static long divideByRate(long oneSpeed, float rate) {
        return (long) (oneSpeed * (1.0 / rate));
    }

    /**
     * Java's remainder keeps the sign, so this rounds toward zero: 1003 with step 4 gives 1000,
     * and -5 gives -4. A step of 0 throws ArithmeticException.
     */
    public static long floorToMultiple(long rawSize, long bytesPerFrame) {
        return rawSize - (rawSize % bytesPerFrame);
    }

    public static ByteBuffer allocateFrameBuffer(long durationNs, int channels, int sampleRate) {
        long size = computeBufferSize(durationNs, channels, sampleRate);
        // The 1% headroom comes before alignment, so a computed size of 1000 becomes 1010 and is
        // then floored to a multiple of the channel count.
        return ByteBuffer.allocateDirect(alignDurationToSamples(size * 1.01))
                .order(ByteOrder.nativeOrder());
    }

    /**
     * Rounds seconds times channels, rate and RecordingParams.channelCount to a whole count, then
     * floors it to a multiple of that channel count.
     */
    public static long computeBufferSize(long timeNs, int channels, int sampleRate) {
        long rawSize = Math.round(
                TimeUnits.nanosToSeconds(timeNs) * channels * sampleRate * RecordingParams.channelCount()
        );

        return FrameTimeUtils.floorToMultiple(rawSize, RecordingParams.channelCount());
    }

    public static int alignDurationToSamples(double sizeframe) {
        return (int) floorToMultiple(Math.round(sizeframe), RecordingParams.channelCount());
    }

    public static ByteBuffer allocateDefaultBuffer(long duration) {
        // Same sizing as allocateFrameBuffer, using the output channel count and sample rate from
        // RecordingParams.
        double size = computeBufferSize(duration, RecordingParams.outputChannels(), RecordingParams.sampleRate());
        return ByteBuffer.allocateDirect(alignDurationToSamples(size * 1.01))
                .order(ByteOrder.nativeOrder());
    }
}
