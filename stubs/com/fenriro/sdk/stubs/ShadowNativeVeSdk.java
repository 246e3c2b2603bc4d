package com.fenriro.sdk.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Stands in for loading native-ve-sdk and native-core-sdk: the classes below load it in their static initialiser, and
 * there is no such library here. Their natives that a result needs have their own stand-ins
 * (ShadowFFmpegAudioDecoder, ShadowFFmpegThumbCollector); the others are plain no-ops, as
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

    @Implements(className = "com.fenriro.sdk.ve.media.FFmpegVideoDecoder", isInAndroidSdk = false)
    public static class ShadowFFmpegVideoDecoder {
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

    /**
     * Stands in for native-core-sdk's sample mixer (core.data.AudioSamplesMixer): adds the 16-bit
     * source samples, scaled by volume / 256, onto the mix buffer and clamps them, advancing both
     * buffers by what was mixed; erase zeroes the buffer up to its limit.
     */
    @Implements(className = "com.fenriro.sdk.core.data.AudioSamplesMixer", isInAndroidSdk = false)
    public static class ShadowAudioSamplesMixer {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void mixSamples(ByteBuffer sourceBuffer, ByteBuffer mixBuffer, int volume) {
            ByteBuffer src = sourceBuffer.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer mix = mixBuffer.duplicate().order(ByteOrder.nativeOrder());
            int count = Math.min(src.remaining(), mix.remaining()) / 2;
            for (int i = 0; i < count; i++) {
                int value = mix.getShort(mix.position()) + src.getShort() * volume / 256;
                mix.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
            }
            sourceBuffer.position(sourceBuffer.position() + count * 2);
            mixBuffer.position(mixBuffer.position() + count * 2);
        }

        @Implementation
        protected static void erase(ByteBuffer buffer) {
            for (int i = 0; i < buffer.limit(); i++) {
                buffer.put(i, (byte) 0);
            }
        }
    }

    @Implements(className = "com.fenriro.sdk.ve.media.AudioFormatter", isInAndroidSdk = false)
    public static class ShadowAudioFormatter {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
