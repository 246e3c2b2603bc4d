package com.fenriro.sdk.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.fenriro.sdk.ve.media.AudioDecoder;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Stands in for loading native-ve-sdk: the classes below load it in their static initialiser, and
 * there is no such library here. Their natives that a result needs have their own stand-ins
 * (ShadowFFmpegAudioDecoder, ShadowFFmpegThumbCollector, ShadowFFmpegVideoDecoder); the others are plain no-ops, as
 * Robolectric makes every native method of an instrumented class.
 */
public final class ShadowNativeVeSdk {
    private ShadowNativeVeSdk() {
    }

    @Implements(className = "com.fenriro.sdk.ve.thumbs.ThumbCollector", isInAndroidSdk = false)
    public static class ShadowThumbCollector {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** AudioData.copyData copies the decoded 16-bit samples for real. */
    @Implements(className = "com.fenriro.sdk.ve.media.AudioData", isInAndroidSdk = false)
    public static class ShadowAudioData {
        @Implementation
        protected static void copyData(ByteBuffer source, short[] destination, int capacity) {
            ShortBuffer samples = source.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
            samples.rewind();
            samples.get(destination, 0, Math.min(destination.length, Math.min(capacity / 2, samples.remaining())));
        }
    }

    /** VideoPlayerThread has no natives of its own; its companion only loads the library. */
    @Implements(className = "com.fenriro.sdk.effects.VideoPlayerThread", isInAndroidSdk = false)
    public static class ShadowVideoPlayerThread {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /**
     * The audio filter of native-ve-sdk (AudioFormatter) for the one filter the SDK asks of it,
     * "atempo": the 16-bit samples are played at the tempo, so N samples come out as N / tempo,
     * continuing the first input's time. Done here by linear interpolation, so the pitch follows the
     * tempo (FFmpeg's filter keeps it); each call hands back what its input allows, a flush (no
     * buffer) the rest.
     */
    @Implements(className = "com.fenriro.sdk.ve.media.AudioFormatter", isInAndroidSdk = false)
    public static class ShadowAudioFormatter {
        private double tempo = 1;
        private int channels;
        private int rate;
        private short[] held = new short[0];
        private long heldStart;
        private double next;
        private long produced;
        private boolean started;
        private long firstNum;
        private long firstDen = 1;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long nativeInit(AudioDecoder.Format format, String filterName, String filterParams) {
            tempo = Double.parseDouble(filterParams);
            channels = format.getChannelCount();
            rate = format.getSampleRate();
            return 1L;
        }

        @Implementation
        protected Object nativeFormat(long handle, ByteBuffer samples, int offset, int count, long ptsNum, long ptsDen)
                throws ReflectiveOperationException {
            Class<?> type = Class.forName("com.fenriro.sdk.ve.media.AudioFormatter$ConvertResult");
            if (samples != null) {
                if (!started) {
                    started = true;
                    firstNum = ptsNum;
                    firstDen = ptsDen;
                }
                int kept = held.length;
                held = Arrays.copyOf(held, kept + count * channels);
                ShortBuffer input = samples.duplicate().order(ByteOrder.nativeOrder()).position(offset).slice()
                        .order(ByteOrder.nativeOrder()).asShortBuffer();
                input.get(held, kept, count * channels);
            }
            int frames = held.length / channels;
            ShortBuffer output = ShortBuffer.allocate((int) (frames / tempo + 2) * channels);
            while (true) {
                double at = next - heldStart;
                int i = (int) at;
                if (samples != null ? i + 1 >= frames : i >= frames) break;
                for (int ch = 0; ch < channels; ch++) {
                    int a = held[i * channels + ch];
                    int b = i + 1 < frames ? held[(i + 1) * channels + ch] : a;
                    output.put((short) Math.round(a + (b - a) * (at - i)));
                }
                next += tempo;
            }
            int passed = Math.min(frames, (int) (next - heldStart));
            held = Arrays.copyOfRange(held, passed * channels, held.length);
            heldStart += passed;
            int made = output.position() / channels;
            Object results = Array.newInstance(type, made > 0 ? 1 : 0);
            if (made > 0) {
                ByteBuffer data = ByteBuffer.allocateDirect(made * channels * 2).order(ByteOrder.nativeOrder());
                data.asShortBuffer().put(output.array(), 0, made * channels);
                Constructor<?> result = type.getDeclaredConstructor(int.class, ByteBuffer.class, long.class, long.class, int.class);
                result.setAccessible(true);
                Array.set(results, 0, result.newInstance(0, data, firstNum * rate + produced * firstDen, firstDen * rate, made));
                produced += made;
            }
            if (samples == null) nativeClear(handle);
            return results;
        }

        @Implementation
        protected void nativeReleaseBuffer(long handle, int index) {
            // buffers are plain heap memory here
        }

        @Implementation
        protected void nativeClear(long handle) {
            held = new short[0];
            heldStart = 0;
            next = 0;
            produced = 0;
            started = false;
        }
    }
}
