package com.fenriro.sdk.stubs;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.EGL14;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the device's codecs where Robolectric's MediaCodec has no counterpart.
 * <ul>
 * <li>A video decoder: this machine has none (Robolectric's pass-through codec would hand the
 * compressed samples on as frames), so creating one fails as on a device without a decoder for
 * the type, and the SDK decodes through its own FFmpeg path (FFmpegVideoDecoder).</li>
 * <li>A surface-input encoder (the export's and the camera recorder's): the input surface, and each
 * frame swapped onto an EGL window surface made on it, is queued to the encoder at the presentation
 * time set on that surface; a frame that finds the encoder busy or stopped is dropped, as a surface
 * drops it; the end of input ends the stream. What the frame shows is drawn by GL, a device that
 * Robolectric's shadows stand in for. Each EGL window surface has a handle of its own (Robolectric's
 * EGL gives every surface the same one, so the camera's preview and the encoder's input were one).</li>
 * <li>An audio encoder: its buffers are as large as the SDK's audio format asks (max-input-size,
 * 48000 bytes), as on a device; Robolectric's hold 512 bytes, and the SDK cuts what it queues to
 * that.</li>
 * <li>A video encoder fed with buffers (the image-to-video job's): its input buffers hold a full-HD
 * YUV 4:2:0 frame, as a device's hold a frame of the configured size; Robolectric's hold 512 bytes.</li>
 * <li>A decoder asked for by name, as ExoPlayer picks one from the device's codec list: its buffers
 * hold a compressed sample of a phone clip (Robolectric's hold 512 bytes). An AAC or MP3 decoder decodes
 * each sample to 16-bit PCM in the configured channel count and rate through the machine's ffmpeg
 * (FFmpegTool), one process per codec fed ADTS frames (AAC) or FLV tags (MP3, whose own demuxer reads
 * ahead). A video decoder passes the samples through in
 * presentation order, and each output buffer released with render=true is posted to the configured
 * output surface, whose SurfaceTexture then tells its frame-available listener, as a device's decoder
 * does (under NATIVE graphics through ShadowTexture); the picture is drawn by GL, a device that
 * Robolectric's shadows stand in for.</li>
 * </ul>
 * Registered in robolectric.properties.
 */
public final class ShadowSurfaceEncoder {
    private ShadowSurfaceEncoder() {
    }

    private static final int AUDIO_INPUT_SIZE = 48000;
    private static final int VIDEO_FRAME_SIZE = 1920 * 1080 * 3 / 2;
    private static final int SAMPLE_SIZE = 1 << 20;

    private static final Map<Surface, MediaCodec> INPUTS = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Surface> WINDOWS = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> TIMES = new ConcurrentHashMap<>();

    private static final AtomicLong HANDLES = new AtomicLong(1000);

    private static void queue(MediaCodec codec, long presentationTimeUs, int flags) {
        try {
            for (int attempt = 0; attempt < 100; attempt++) {
                int index = codec.dequeueInputBuffer(10_000);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    int size = 0;
                    if (flags == 0 && buffer != null) {
                        buffer.clear();
                        buffer.putLong(presentationTimeUs);
                        size = 8;
                    }
                    codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // the codec was stopped or released
        }
    }

    /** The work of a decoder asked for by name: AAC and MP3 decoded to PCM through ffmpeg, video frames posted to the surface. */
    private static final class Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private Surface surface;
        private Process audio;
        private boolean mp3;
        private final byte[] adts = new byte[7];
        private int pcmFrameBytes;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.surface = surface;
            release();
            mp3 = "audio/mpeg".equals(format.getString(MediaFormat.KEY_MIME));
            if (!mp3 && !"audio/mp4a-latm".equals(format.getString(MediaFormat.KEY_MIME))) return;
            if (!mp3) {
                // the ADTS header of the stream that the AudioSpecificConfig (csd-0) describes
                ByteBuffer csd = format.getByteBuffer("csd-0");
                int objectType = (csd.get(0) & 0xff) >> 3;
                int rateIndex = (csd.get(0) & 7) << 1 | (csd.get(1) & 0xff) >> 7;
                int channelConfig = (csd.get(1) >> 3) & 0xf;
                adts[0] = (byte) 0xff;
                adts[1] = (byte) 0xf1;
                adts[2] = (byte) ((objectType - 1) << 6 | rateIndex << 2 | channelConfig >> 2);
                adts[3] = (byte) ((channelConfig & 3) << 6);
                adts[6] = (byte) 0xfc;
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            pcmFrameBytes = (mp3 ? (rate < 32000 ? 576 : 1152) : 1024) * 2 * channels;
            try {
                audio = FFmpegTool.start("-probesize", "32", "-analyzeduration", "0", "-f", mp3 ? "flv" : "aac", "-i", "pipe:0",
                        "-f", "s16le", "-ac", String.valueOf(channels),
                        "-ar", String.valueOf(rate), "-flush_packets", "1", "pipe:1");
                // an FLV stream of audio (its header and the size of the tag before the first, none)
                if (mp3) audio.getOutputStream().write(new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (audio == null || !in.hasRemaining()) {
                out.put(in);
                return;
            }
            byte[] frame;
            if (mp3) {
                // one MP3 frame in, its 576 or 1152 samples out: an FLV audio tag (its header, flags that name MP3
                // and leave the rate and channels to the frame, the frame) and the tag's size
                frame = new byte[in.remaining() + 16];
                ByteBuffer.wrap(frame).putInt(8 << 24 | in.remaining() + 1).putInt(0).putInt(0x2f).put(in).putInt(frame.length - 4);
            } else {
                // one AAC frame in, its 1024 samples out
                int length = adts.length + in.remaining();
                adts[3] = (byte) (adts[3] & 0xc0 | length >> 11);
                adts[4] = (byte) (length >> 3);
                adts[5] = (byte) ((length & 7) << 5 | 0x1f);
                frame = new byte[length];
                System.arraycopy(adts, 0, frame, 0, adts.length);
                in.get(frame, adts.length, length - adts.length);
            }
            try {
                audio.getOutputStream().write(frame);
                audio.getOutputStream().flush();
                out.put(audio.getInputStream().readNBytes(pcmFrameBytes));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void render() {
            if (surface != null && surface.isValid()) surface.unlockCanvasAndPost(surface.lockCanvas(null));
            else if (surface != null) ShadowTexture.queue(surface);
        }

        void release() {
            if (audio != null) audio.destroy();
            audio = null;
        }
    }

    @Implements(MediaCodec.class)
    public static class ShadowCodec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private long lastTimeUs;
        private final Decoder decoder = new Decoder();

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            if (nameIsType && !encoder && name.startsWith("video/")) {
                sneakyThrow(new IOException("No decoder for " + name));
            }
            if (nameIsType && encoder && name.startsWith("audio/")) {
                addEncoder(name, new CodecConfig(AUDIO_INPUT_SIZE, AUDIO_INPUT_SIZE, (in, out) -> out.put(in)));
            }
            if (nameIsType && encoder && name.startsWith("video/")) {
                addEncoder(name, new CodecConfig(VIDEO_FRAME_SIZE, VIDEO_FRAME_SIZE, (in, out) -> out.put(in)));
            }
            synchronized (ShadowCodec.class) {
                // the codec takes the decoder registered under its name as it is made
                if (!nameIsType && !encoder) {
                    addDecoder(name, new CodecConfig(SAMPLE_SIZE, SAMPLE_SIZE, decoder));
                }
                super.__constructor__(name, nameIsType, encoder);
            }
        }

        /** A video decoder's frames queued but not yet given out, by presentation time. */
        private final PriorityQueue<long[]> held = new PriorityQueue<>(Comparator.comparingLong(frame -> frame[3]));

        @Override
        @Implementation
        protected void native_start() {
            super.native_start();
            held.clear();
            // A device's decoder offers all its input buffers to the callback at once; Robolectric's
            // offers one and then only the one its released output frees, so a player fed its sound,
            // or its frames from a key frame after a seek, one sample per pass of its loop.
            if (ReflectionHelpers.getField(this, "fakeCodec") == decoder && ReflectionHelpers.<Boolean>getField(this, "isAsync")) {
                BlockingQueue<Integer> free = ReflectionHelpers.getField(this, "inputBuffersPendingDequeue");
                for (Integer index; (index = free.poll()) != null; ) {
                    ReflectionHelpers.callInstanceMethod(ShadowMediaCodec.class, this, "makeInputBufferAvailable",
                            ClassParameter.from(int.class, index));
                }
            }
        }

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            boolean end = (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (ReflectionHelpers.getField(this, "fakeCodec") != decoder || decoder.audio != null || end) {
                while (!held.isEmpty()) queueHeld();
                super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                return;
            }
            // A device's video decoder gives its frames in presentation order, holding as many as the stream
            // reorders (two for the test clips' B-frames); passed through in decoding order, a player would drop
            // each B-frame, which comes after a later frame, as late.
            held.add(new long[] {index, offset, size, presentationTimeUs, flags});
            if (held.size() > 2) queueHeld();
        }

        private void queueHeld() {
            long[] frame = held.poll();
            super.native_queueInputBuffer((int) frame[0], (int) frame[1], (int) frame[2], frame[3], (int) frame[4]);
        }

        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            super.releaseOutputBuffer(index, render);
            if (render) decoder.render();
        }

        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, long renderTimestampNs) {
            super.releaseOutputBuffer(index, renderTimestampNs);
            decoder.render();
        }

        @Implementation
        protected void native_release() {
            decoder.release();
        }

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            INPUTS.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            INPUTS.values().remove(codec);
            queue(codec, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        void frame(long timeUs) {
            lastTimeUs = timeUs;
            queue(codec, timeUs, 0);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * The buffer queue between a SurfaceTexture and a Surface made from it, where Robolectric's NATIVE graphics
     * give that Surface no native object (it is not valid, and nothing posted to it reaches the texture): a frame
     * queued to the Surface (named after its texture) tells the texture's frame-available listener.
     */
    @Implements(SurfaceTexture.class)
    public static class ShadowTexture extends ShadowSurfaceTexture {
        private static final Map<SurfaceTexture, WeakReference<SurfaceTexture>> TEXTURES =
                Collections.synchronizedMap(new WeakHashMap<>());

        @RealObject
        private SurfaceTexture texture;

        @Implementation
        protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode,
                                  WeakReference<SurfaceTexture> weakSelf) {
            TEXTURES.put(texture, weakSelf);
        }

        @Implementation
        protected void nativeRelease() {
            TEXTURES.remove(texture);
        }

        static void queue(Surface surface) {
            // one with a native object (Robolectric's legacy graphics) tells its texture itself while it is valid
            if (ReflectionHelpers.<Long>getField(surface, "mNativeObject") != 0) return;
            String name = ReflectionHelpers.getField(surface, "mName");
            WeakReference<SurfaceTexture> target = null;
            synchronized (TEXTURES) {
                for (Map.Entry<SurfaceTexture, WeakReference<SurfaceTexture>> entry : TEXTURES.entrySet()) {
                    if (entry.getKey().toString().equals(name)) target = entry.getValue();
                }
            }
            if (target != null) ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, target));
        }
    }

    @Implements(EGL14.class)
    public static class ShadowEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attribs, int offset) {
            EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                    ClassParameter.from(long.class, HANDLES.incrementAndGet()));
            if (window instanceof Surface) WINDOWS.put(surface, (Surface) window);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            Surface window = WINDOWS.get(surface);
            MediaCodec codec = window == null ? null : INPUTS.get(window);
            if (codec != null) {
                Long timeNs = TIMES.get(surface);
                ShadowCodec shadow = org.robolectric.shadow.api.Shadow.extract(codec);
                shadow.frame(timeNs == null ? 0 : timeNs / 1000);
            }
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            WINDOWS.remove(surface);
            TIMES.remove(surface);
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class ShadowEglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            TIMES.put(surface, timeNs);
            return true;
        }
    }
}
