package com.fenriro.sdk.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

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

    @Implements(className = "com.fenriro.sdk.ve.media.AudioFormatter", isInAndroidSdk = false)
    public static class ShadowAudioFormatter {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
