package com.fenriro.sdk.stubs;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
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

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the device's codecs where Robolectric's MediaCodec has no counterpart.
 * <ul>
 * <li>A video decoder: this machine has none (Robolectric's pass-through codec would hand the
 * compressed samples on as frames), so creating one fails as on a device without a decoder for
 * the type, and the SDK decodes through its own FFmpeg path (FFmpegVideoDecoder).</li>
 * <li>A surface-input encoder: the input surface, and each frame swapped onto it through EGL, is
 * queued to the encoder at its presentation time; the end of input ends the stream. What the
 * frame shows is drawn by GL, a device that Robolectric's shadows stand in for.</li>
 * <li>An audio encoder: its buffers are as large as the SDK's audio format asks (max-input-size,
 * 48000 bytes), as on a device; Robolectric's hold 512 bytes, and the SDK cuts what it queues to
 * that.</li>
 * </ul>
 */
public final class ShadowSurfaceEncoder {
    private ShadowSurfaceEncoder() {
    }

    private static final int AUDIO_INPUT_SIZE = 48000;

    private static final Map<Surface, MediaCodec> INPUTS = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Surface> WINDOWS = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> TIMES = new ConcurrentHashMap<>();

    private static void queue(MediaCodec codec, long presentationTimeUs, int flags) {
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
        throw new IllegalStateException("The encoder takes no input");
    }

    @Implements(MediaCodec.class)
    public static class ShadowCodec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private long lastTimeUs;

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            if (nameIsType && !encoder && name.startsWith("video/")) {
                sneakyThrow(new IOException("No decoder for " + name));
            }
            if (nameIsType && encoder && name.startsWith("audio/")) {
                addEncoder(name, new CodecConfig(AUDIO_INPUT_SIZE, AUDIO_INPUT_SIZE, (in, out) -> out.put(in)));
            }
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            INPUTS.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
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

    @Implements(EGL14.class)
    public static class ShadowEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attribs, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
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
