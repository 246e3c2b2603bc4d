package com.fenriro.sdk.core.encoding;

import com.fenriro.sdk.core.media2.RecordingParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class CoreAudioProcessor {

    public static native int initRealtimeProcessor(int channels, int sampleRate, float speed);

    public static native ByteBuffer realTimeProcessBuffer(int processor, int limit, ShortBuffer input, boolean flush);

    /**
     * Runs a buffer through the realtime processor and splits the processed data into smaller buffers.
     *
     * @param processor processor handle
     * @param parts     list where new buffers will be stored
     * @param input     buffer to be processed
     * @param terminate true if the end of the stream is reached
     */
    public static void splitProcessed(int processor, List<ByteBuffer> parts, ByteBuffer input, boolean terminate) {
        // Each part holds at most sampleRate / channelCount * channelCount bytes. For example
        // 44100 Hz with 2 channels gives 22050 * 2 = 44100 bytes.
        int buffCapacity = RecordingParams.sampleRate() / RecordingParams.channelCount();

        ((Buffer) input).rewind();
        ShortBuffer is = input.asShortBuffer();

        // The number of 16-bit samples up to the input's limit, for example 4096 bytes gives 2048.
        final int limit = is.capacity();

        ByteBuffer processed = CoreAudioProcessor.realTimeProcessBuffer(processor, limit, is, terminate);

        // A null result adds nothing to parts.
        if (processed != null) {
            ((Buffer) processed).rewind();

            while (processed.hasRemaining()) {
                int limitToSet = Math.min(buffCapacity * RecordingParams.channelCount(), processed.remaining());

                // Each part shares memory with processed; only the position and limit differ.
                ByteBuffer part = processed.slice();

                ((Buffer) part).limit(limitToSet);
                ((Buffer) processed).position(processed.position() + limitToSet);

                parts.add(part);
            }
        }
    }

}
