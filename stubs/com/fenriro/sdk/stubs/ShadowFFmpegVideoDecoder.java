package com.fenriro.sdk.stubs;

import com.fenriro.sdk.ve.media.FFmpegVideoDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the FFmpeg video decoder of native-ve-sdk (the natives of FFmpegVideoDecoder):
 * decodes for real with the machine's ffmpeg run as a process (FFmpegTool) into planar YUV 4:2:0
 * frames, from the key frame at or before the sought position on, as a device's decoder gives them (so the
 * frame that covers the sought position comes too). At most queueLimit frames are out at once; each comes back
 * through nativeReleaseBuffer. Registered in robolectric.properties.
 */
@Implements(className = "com.fenriro.sdk.ve.media.FFmpegVideoDecoder", isInAndroidSdk = false)
public class ShadowFFmpegVideoDecoder {
    /** MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar */
    private static final int YUV420_PLANAR = 19;

    private String path;
    private FFmpegVideoDecoder.DecodeCallback callback;
    private Semaphore free;
    private int queueLimit;
    private volatile boolean interrupted;
    private volatile Process process;
    private volatile long seekUs;
    private volatile boolean sought;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("native-ve-sdk") has no library to load here
    }

    @Implementation
    protected long nativeInit(String path, int queueLimit, FFmpegVideoDecoder.DecodeCallback callback) {
        this.path = FFmpegTool.resolvePath(path);
        this.callback = callback;
        this.queueLimit = Math.max(1, queueLimit);
        this.free = new Semaphore(this.queueLimit);
        return new java.io.File(this.path).exists() ? 1L : -1L;
    }

    @Implementation
    protected boolean nativeDecode(long handle) {
        interrupted = false;
        Map<String, String> probe = FFmpegTool.probe(path, "v", "width,height,r_frame_rate,duration");
        if (probe == null || !probe.containsKey("width")) return false;
        int width = Integer.parseInt(probe.get("width"));
        int height = Integer.parseInt(probe.get("height"));
        String[] rate = probe.getOrDefault("r_frame_rate", "30/1").split("/");
        double fps = Double.parseDouble(rate[0]) / (rate.length > 1 ? Double.parseDouble(rate[1]) : 1);
        long durationMs = probe.containsKey("duration") && !"N/A".equals(probe.get("duration"))
                ? Math.round(Double.parseDouble(probe.get("duration")) * 1000) : 0;
        callback.onMetaReceived(width, height, YUV420_PLANAR, 0, (int) Math.round(fps), durationMs);
        int frameSize = width * height * 3 / 2;
        List<Long> keyFrames = FFmpegTool.keyFramesUs(path);
        try {
            // a seek while decoding goes on from the sought position's key frame, as a device's decoder does
            do {
                sought = false;
                long fromUs = seekUs;
                long firstUs = 0;
                for (long keyUs : keyFrames) if (keyUs <= fromUs) firstUs = Math.max(firstUs, keyUs);
                process = FFmpegTool.start("-ss", (firstUs / 1000) + "ms", "-i", path, "-an",
                        "-f", "rawvideo", "-pix_fmt", "yuv420p", "-");
                long index = 0;
                // the key frame, then one frame period apart
                try (InputStream in = process.getInputStream()) {
                    while (!interrupted && !sought) {
                        byte[] frame = in.readNBytes(frameSize);
                        if (frame.length < frameSize) break;
                        while (!interrupted && !free.tryAcquire(20, TimeUnit.MILLISECONDS)) {
                            // waits until the consumer hands a frame back
                        }
                        if (interrupted) break;
                        ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
                        buffer.put(frame).flip();
                        callback.onFrameDecoded((int) (index % queueLimit), buffer,
                                firstUs + Math.round(index * 1_000_000 / fps));
                        index++;
                    }
                }
                if (sought) process.destroy();
            } while (sought && !interrupted);
            if (interrupted) {
                process.destroy();
                return true;
            }
            return process.waitFor() == 0;
        } catch (IOException e) {
            return interrupted;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Implementation
    protected void nativeReleaseBuffer(long handle, int frameIndex) {
        if (free != null && free.availablePermits() < queueLimit) free.release();
    }

    @Implementation
    protected void nativeInterrupt(long handle) {
        interrupted = true;
        Process running = process;
        if (running != null) running.destroy();
    }

    @Implementation
    protected void nativeSeekTo(long handle, long posUs) {
        seekUs = Math.max(0, posUs);
        sought = true;
    }

    @Implementation
    protected void nativeClear(long handle) {
        nativeInterrupt(handle);
    }
}
