package com.fenriro.sdk.stubs;

import com.fenriro.sdk.ve.media.AudioDecoder;
import com.fenriro.sdk.ve.media.FFmpegAudioDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the FFmpeg audio decoder of native-ve-sdk (the natives of FFmpegAudioDecoder):
 * decodes for real with the machine's ffmpeg run as a process (FFmpegTool), PCM 16-bit
 * in the requested channel count and rate (-1 keeps the source's; a rate below 8000 Hz gives the
 * sound's level), in chunks of 1024 samples.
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
        try {
            int[] source = FFmpegTool.probeAudio(path);
            if (source == null) return 0;
            int channels = format.getChannelCount() > 0 ? format.getChannelCount() : source[0];
            int rate = format.getSampleRate() > 0 ? format.getSampleRate() : source[1];
            callback.onMetaReceived(ENCODING_PCM_16BIT, channels, rate);
            // A rate below 8000 Hz (AudioExtractor's REDUCED, whose samples SoundWaveView averages as
            // amplitudes) carries the sound's level: the rectified sound through the resampler's
            // low-pass, so each sample is the mean absolute amplitude of its 1/rate s, at any pitch.
            String level = rate < 8000 ? "aeval=abs(val(ch)):c=same" : "anull";
            Process process = FFmpegTool.start("-ss", (seekUs / 1000) + "ms", "-i", path, "-vn", "-af", level,
                    "-f", "s16le", "-ac", String.valueOf(channels), "-ar", String.valueOf(rate), "-");
            int frameBytes = 2 * channels;
            byte[] chunk = new byte[CHUNK_SAMPLES * frameBytes];
            long samples = 0;
            int index = 0;
            try (InputStream in = process.getInputStream()) {
                int filled;
                while (!interrupted && (filled = in.readNBytes(chunk, 0, chunk.length)) > 0) {
                    int count = filled / frameBytes;
                    ByteBuffer buffer = ByteBuffer.allocateDirect(chunk.length).order(ByteOrder.nativeOrder());
                    buffer.put(chunk, 0, count * frameBytes);
                    buffer.rewind();
                    long ptsNum = samples + seekUs * rate / 1_000_000L;
                    callback.onFrameDecoded(index++, buffer, count, ptsNum, rate);
                    samples += count;
                }
            }
            process.destroy();
            return (interrupted || process.waitFor() == 0) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected void nativeSeekTo(long handle, long positionUs) {
        seekUs = positionUs;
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
    }
}
