// Stands in for a hardware video encoder fed through its input surface, as the camera recorder
// uses it (MediaCodec.createInputSurface, an EGL window surface on it, eglSwapBuffers per frame,
// signalEndOfInputStream at the end). Robolectric's MediaCodec works only with input buffers and
// its EGL draws nothing. These shadows extend Robolectric's own: the codec hands out an input
// surface; each buffer swap on an EGL window surface made on it queues one encoded frame into the
// codec at the presentation time set on that surface (eglPresentationTimeANDROID); the end of the
// input stream queues an empty end-of-stream buffer. The frame's bytes are a fixed placeholder:
// no picture is encoded. An audio encoder's buffers are as large as the SDK's audio format asks
// (max-input-size, 48000 bytes), as on a device; Robolectric's hold 512 bytes.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ShadowEncoderSurface {

    private static final int FRAME_BYTES = 1024;
    private static final long DEQUEUE_TIMEOUT_US = 100_000;
    private static final int AUDIO_INPUT_SIZE = 48000;

    /** The codec behind each input surface. */
    private static final Map<Surface, MediaCodec> CODECS = new ConcurrentHashMap<>();
    /** The window behind each EGL window surface, and the presentation time set on it, by handle. */
    private static final Map<Long, Object> WINDOWS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> PRESENTATION_NS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(1000);

    private ShadowEncoderSurface() {
    }

    private static void queue(MediaCodec codec, long ptsUs, int size, int flags) {
        try {
            final int index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
            if (index < 0) {
                return; // the encoder is busy: the frame is dropped, as a surface would drop it
            }
            final ByteBuffer buffer = codec.getInputBuffer(index);
            final int length = Math.min(size, buffer.remaining());
            for (int i = 0; i < length; i++) {
                buffer.put((byte) i);
            }
            codec.queueInputBuffer(index, 0, length, ptsUs, flags);
        } catch (IllegalStateException e) {
            // the codec was stopped or released
        }
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {

        @RealObject
        private MediaCodec codec;

        private long lastPtsUs;

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            if (nameIsType && encoder && name.startsWith("audio/")) {
                addEncoder(name, new CodecConfig(AUDIO_INPUT_SIZE, AUDIO_INPUT_SIZE, (in, out) -> out.put(in)));
            }
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected Surface createInputSurface() {
            final Surface surface = new Surface(new SurfaceTexture(false));
            CODECS.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            CODECS.values().remove(codec);
            queue(codec, lastPtsUs, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        void onFrame(long ptsUs) {
            lastPtsUs = ptsUs;
            queue(codec, ptsUs, FRAME_BYTES, 0);
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attribs, int offset) {
            final long handle = HANDLES.incrementAndGet();
            WINDOWS.put(handle, window);
            return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            final Object window = WINDOWS.get(surface.getNativeHandle());
            final MediaCodec codec = window != null ? CODECS.get(window) : null;
            if (codec != null) {
                final Long ns = PRESENTATION_NS.get(surface.getNativeHandle());
                ((Codec) org.robolectric.shadow.api.Shadow.extract(codec)).onFrame(ns != null ? ns / 1000 : 0);
            }
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            WINDOWS.remove(surface.getNativeHandle());
            PRESENTATION_NS.remove(surface.getNativeHandle());
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class Presentation {

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            PRESENTATION_NS.put(surface.getNativeHandle(), nsecs);
            return true;
        }
    }
}
