/*
 * Holds the recording's encoding settings: AAC stereo at 48 kHz with 2-byte samples and 30 fps
 * video. It converts between sample counts, byte counts and durations, and builds MediaFormats. A
 * video format is chosen by trying the codec types of a CodecProfile in order against the device
 * encoders. H264_BASELINE_FALLBACK is used when none match. Bitrate comes from a resolution preset
 * or an area formula and is then scaled.
 */
package com.fenriro.sdk.core.media2;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.extensions.VideoResolutions;

import java.util.concurrent.TimeUnit;

public final class RecordingParams {
    private static final String TAG = "RecordingParams";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * 196608 in total; audioBitrate divides it by 1024 and reports 192.
     */
    private static final int AUDIO_BITRATE_BPS = 128 * 1024 + 64 * 1024;
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 2;

    private static final int AAC_CHANNELS = 2; /*use only stereo*/
    private static final int AAC_CHANNEL_MASK = AudioFormat.CHANNEL_OUT_STEREO;

    public static int videoFrameRate() {
        return 30;
    }

    public static int bytesPerSample() {
        return 2;
    }

    public static int sampleRate() {
        return SAMPLE_RATE;
    }

    public static String audioMimeType() {
        return MIME_TYPE;
    }

    public static int channelCount() {
        return CHANNELS;
    }

    public static int outputChannels() {
        return AAC_CHANNELS;
    }

    /**
     * 2 bytes times 2 channels gives 4 bytes per frame.
     */
    public static int bytesPerFrame() {
        return bytesPerSample() * channelCount();
    }

    @SuppressWarnings("SameParameterValue")
    private static long alignToFrame(long bytes) {
        // Rounds down to a multiple of 4, so 4098 becomes 4096.
        return bytes - bytes % bytesPerFrame();
    }

    public static long samplesToMicros(int frame) {
        // Divides by channelCount times outputChannels (4), converts at 48000 per second and
        // rounds down to a multiple of 4; 192000 gives 48000 frames and 1000000 microseconds.
        final long frames = (frame / (channelCount() * outputChannels()));
        return alignToFrame((frames * TimeUnit.SECONDS.toMicros(1)) / sampleRate());
    }

    public static long samplesToNanos(int frame) {
        final long frames = (frame / (channelCount() * outputChannels()));
        return alignToFrame((frames * TimeUnit.SECONDS.toNanos(1)) / sampleRate());
    }

    /**
     * One second gives 1 * 4 * 48000 = 192000, already a multiple of 4; the inner int cast wraps
     * beyond about 11184 seconds.
     */
    public static int bytesForDuration(long nanos) {
        return (int) alignToFrame((int) Math.round(
                TimeUnits.nanosToSeconds(nanos) * channelCount() * outputChannels() * sampleRate()
        ));
    }

    public static int audioBitrate() {
        return AUDIO_BITRATE_BPS / 1024;
    }

    public static int channelMask() {
        return AAC_CHANNEL_MASK;
    }

    public static MediaFormat audioFormat() {
        // The encoder bit rate here is 128 * 1024 = 131072, independent of AUDIO_BITRATE_BPS; the
        // max input size reuses the sample rate value, 48000 bytes.
        MediaFormat fmt = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNELS);
        fmt.setString(MediaFormat.KEY_MIME,                     MIME_TYPE);
        fmt.setInteger(MediaFormat.KEY_AAC_PROFILE,             MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        fmt.setInteger(MediaFormat.KEY_CHANNEL_MASK,            channelMask());
        fmt.setInteger(MediaFormat.KEY_BIT_RATE,                128 * 1024);
        fmt.setInteger(MediaFormat.KEY_CHANNEL_COUNT,           outputChannels());
        fmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,          SAMPLE_RATE);
        return fmt;
    }

    public static MediaFormat videoFormat(Size size, float scale) {
        // Baseline profile with preset bitrates and the short key-frame interval; the
        // three-argument form uses the configured profile and a 2-second interval.
        return pickVideoFormat(size, scale, false, false);
    }

    public static MediaFormat videoFormat(Size size, float scale, boolean usePercentBitrate) {
        return pickVideoFormat(size, scale, usePercentBitrate, true);
    }

    private static MediaFormat pickVideoFormat(Size size, float scale, boolean usePercentBitrate, boolean fullProfile) {
        final CodecType[] codecTypes = (fullProfile
                ? CodecProfile.getConfiguration()
                : CodecProfile.BASELINE
        ).getAvailableTypes();
        // Searches all codecs. The first codec type with a matching encoder wins, so the order
        // from getAvailableTypes sets the priority.
        final MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        for (CodecType type: codecTypes) {
            final MediaFormat format = buildVideoFormat(size, type, scale, usePercentBitrate, fullProfile);
            if (codecList.findEncoderForFormat(format) != null) {
                Log.d(TAG, "Choose codec " + type.name());
                return format;
            }
        }

        // No candidate matched an encoder, yet a format is still returned with the fallback type
        // rather than null.
        return buildVideoFormat(size, CodecType.H264_BASELINE_FALLBACK, scale, usePercentBitrate, fullProfile);
    }

    public static MediaFormat buildVideoFormat(Size size, CodecType codecType, float scale, boolean usePercentBitrate, boolean fullProfile) {
        MediaFormat fmt = MediaFormat.createVideoFormat(codecType.getMimeType(), size.getWidth(), size.getHeight());
        fmt.setInteger(MediaFormat.KEY_COLOR_FORMAT,             MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        fmt.setInteger(MediaFormat.KEY_FRAME_RATE,               videoFrameRate());
        fmt.setInteger(MediaFormat.KEY_CAPTURE_RATE,             videoFrameRate());
        fmt.setInteger(MediaFormat.KEY_BIT_RATE,                 computeBitrate(size.getWidth(), size.getHeight(), codecType, scale, usePercentBitrate));
        // Profile and level are set only when the codec type defines them, and KEY_LEVEL also
        // needs API 23.
        if (codecType.getProfile() != null)
            fmt.setInteger(MediaFormat.KEY_PROFILE, codecType.getProfile());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && codecType.getLevel() != null)
            fmt.setInteger(MediaFormat.KEY_LEVEL, codecType.getLevel());

        // Full profile asks for a key frame every 2 seconds, otherwise every 1/6 second. Before
        // API 25 the key takes an int, so 1/6 rounds to 0 and is raised to 1, while 2 stays 2.
        final float iFrameInterval = fullProfile ? 2f : 1/6f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            fmt.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        } else {
            fmt.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Math.max(1, Math.round(iFrameInterval)));
        }

        return fmt;
    }

    public static int videoBitrate(int width, int height, float scale) {
        // Preset or formula bitrate for the shorter side as H.264 baseline, plus 131072 bps.
        return computeBitrate(width, height, CodecType.H264_BASELINE, scale, false) + 128 * 1024;
    }

    private static int computeBitrate(int width, int height, CodecType codecType, float scale, boolean usePercentBitrate) {
        int raw = 0;
        if (usePercentBitrate) {
            // Area formula: 1280x720 gives 921600 * 16/9 / 175 * 1024, about 9586981 bps.
            raw = Math.round(((float) height * width * 16f / 9f) / 175f * 1024f);
        } else {
            // Only the shorter side is matched against the presets, so 1920x1080 looks up 1080.
            final int side = Math.min(height, width);
            raw = VideoResolutions.findBitrate(side);
            // -1 means no resolution preset matches this size
            if (raw == -1) {
                // The same formula on a square of the shorter side; 500 gives 250000 * 16/9 / 175
                // * 1024, about 2600635.
                raw = Math.round(((float) side * side * 16f / 9f) / 175f * 1024f);
            }

            // H.265 gets two thirds of the rate, and the compound division truncates back to int.
            if (codecType == CodecType.H265_MAIN)
                raw /= 1.5;
        }
        // Scale moves the rate by half its distance from 1: scale 2 gives 1.5 times raw, 0 gives
        // half and 1 leaves it unchanged.
        return Math.round(raw + (scale - 1) * raw / 2f);
    }
}
