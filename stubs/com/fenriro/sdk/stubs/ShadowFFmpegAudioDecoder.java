package com.fenriro.sdk.stubs;

import com.fenriro.sdk.ve.media.AudioDecoder;
import com.fenriro.sdk.ve.media.FFmpegAudioDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the FFmpeg audio decoder of native-ve-sdk (the natives of FFmpegAudioDecoder):
 * decodes for real with the machine's ffmpeg run as a process (FFmpegTool), PCM 16-bit
 * in the requested channel count and rate (-1 keeps the source's; a rate below 8000 Hz gives the
 * sound's level), in chunks of 1024 samples. As a device's decoder, it decodes the file once and
 * goes on from where it stands: each decode hands on the sound from its position (the last seek)
 * to the end, and at the end it has nothing more to give until it is sought again.
 * Registered in robolectric.properties.
 */
@Implements(className = "com.fenriro.sdk.ve.media.FFmpegAudioDecoder", isInAndroidSdk = false)
public class ShadowFFmpegAudioDecoder {
    private static final int ENCODING_PCM_16BIT = 2;
    private static final int CHUNK_SAMPLES = 1024;

    private String path;
    private FFmpegAudioDecoder.DecodeCallback callback;
    private AudioDecoder.Format format;
    private volatile boolean interrupted;
    private long seekUs;
    /** The whole sound, once decoded, and the next sample to hand on (-1: from seekUs). */
    private byte[] pcm;
    private int channels;
    private int rate;
    private long next = -1;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("native-ve-sdk") has no library to load here
    }

    @Implementation
    protected long nativeInit(String path, FFmpegAudioDecoder.DecodeCallback callback,
                              AudioDecoder.Format format, boolean waitForNewBuffers) {
        this.path = FFmpegTool.resolvePath(path);
        this.callback = callback;
        this.format = format;
        return new File(this.path).exists() ? 1L : -1L;
    }

    @Implementation
    protected int nativeDecode(long handle) {
        interrupted = false;
        if (pcm == null) {
            int[] source = FFmpegTool.probeAudio(path);
            if (source == null) return 0;
            channels = format.getChannelCount() > 0 ? format.getChannelCount() : source[0];
            rate = format.getSampleRate() > 0 ? format.getSampleRate() : source[1];
            // A rate below 8000 Hz (AudioExtractor's REDUCED, whose samples SoundWaveView averages as
            // amplitudes) carries the sound's level: the rectified sound through the resampler's
            // low-pass, so each sample is the mean absolute amplitude of its 1/rate s, at any pitch.
            String level = rate < 8000 ? "aeval=abs(val(ch)):c=same" : "anull";
            pcm = FFmpegTool.run("-i", path, "-vn", "-af", level,
                    "-f", "s16le", "-ac", String.valueOf(channels), "-ar", String.valueOf(rate), "-");
            if (pcm == null) return 0;
        }
        int frameBytes = 2 * channels;
        long total = pcm.length / frameBytes;
        if (next < 0) next = seekUs * rate / 1_000_000L;
        if (next >= total) {
            // At its end: a short pause keeps a caller that asks again at once from spinning.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 1;
        }
        callback.onMetaReceived(ENCODING_PCM_16BIT, channels, rate);
        int index = 0;
        while (!interrupted && next < total) {
            int count = (int) Math.min(CHUNK_SAMPLES, total - next);
            ByteBuffer buffer = ByteBuffer.allocateDirect(CHUNK_SAMPLES * frameBytes).order(ByteOrder.nativeOrder());
            buffer.put(pcm, (int) (next * frameBytes), count * frameBytes);
            buffer.rewind();
            callback.onFrameDecoded(index++, buffer, count, next, rate);
            next += count;
        }
        return 1;
    }

    @Implementation
    protected void nativeSeekTo(long handle, long positionUs) {
        seekUs = positionUs;
        next = -1;
    }

    @Implementation
    protected void nativeInterrupt(long handle) {
        interrupted = true;
    }

    @Implementation
    protected void nativeReleaseBuffer(long handle, int index) {
        // buffers are plain heap memory here
    }

    @Implementation
    protected void nativeClear(long handle) {
        seekUs = 0;
        next = -1;
    }
}
