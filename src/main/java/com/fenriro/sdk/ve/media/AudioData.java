/*
 * Wraps a decoded audio buffer with channel count, sample rate and duration, and reads the same
 * bytes as native-order 16-bit samples: the constructor rewinds the buffer and builds a short view
 * over it, and toShortArray sizes an array from that view and fills it in native code.
 */
package com.fenriro.sdk.ve.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioData {

    private final ByteBuffer byteBuffer;
    private final ShortBuffer shortBuffer;

    private final int channels;
    private final int sampleRate;
    private final long durationNs;

    public AudioData(ByteBuffer byteBuffer, int channels, int sampleRate, long durationNs) {
        ((Buffer) byteBuffer).rewind();

        this.byteBuffer = byteBuffer;
        // order() switches the caller's buffer itself to native byte order, not a copy of it.
        this.shortBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.durationNs = durationNs;
    }

    private static native void copyData(ByteBuffer source, short[] destination, int capacity);

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public short[] toShortArray() {
        // One entry per 16-bit sample the view covers, e.g. 4096 bytes give 2048.
        short[] array = new short[shortBuffer.capacity()];
        copyData(byteBuffer, array, byteBuffer.capacity());
        return array;
    }

    @Override
    public String toString() {
        return "AudioData{" +
                "byteBuffer=" + byteBuffer +
                ", shortBuffer=" + shortBuffer +
                ", channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", durationNs=" + durationNs +
                '}';
    }


}
