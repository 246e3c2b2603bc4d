/*
 * Mixes several audio tracks on a dedicated worker thread and feeds the mix to an
 * AudioMediaEncoder. Producers call submitBuffer from any thread, which posts message 1 carrying
 * an AudioChunk. The worker's handleMessage routes it to AudioEncoderThread.handleBuffer, which
 * aligns all tracks to the first microphone chunk and enqueues them into an AudioMixer, whose
 * callback encodes each mixed buffer. stop posts message 2, so chunks already queued are handled
 * first; the encoder is then told the stream has ended, the listener is notified and the looper
 * quits. join waits for the thread after that.
 */
package com.fenriro.sdk.core.encoding;

import android.os.Message;
import android.os.ParcelUuid;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.media.Rational;
import com.fenriro.sdk.core.media2.AudioMixer;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.core.thread.BaseWorkThread;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class AudioEncoderHandler extends WeakThreadHandler<AudioEncoderHandler.AudioEncoderThread> implements AudioSink, EncodingHandle {

    private AudioEncoderHandler(AudioEncoderThread thread) {
        super(thread);
    }

    /**
     * Starts the worker thread and returns the handler that createHandler builds on it.
     * audioSources decide which track is the microphone reference and what value each track gets
     * in the mixer.
     */
    static AudioEncoderHandler create(
            AudioMediaEncoder encoder,
            EncodingHandle.Listener listener,
            List<AudioSource> audioSources
    ) {
        return new AudioEncoderThread(encoder, listener, audioSources).startAndWait();
    }

    @Override
    public void stop() {
        sendMessage(obtainMessage(2));
    }

    /**
     * Waits for the worker thread to end, which it does once stop() has been handled.
     */
    @Override
    public void join() {
        final AudioEncoderThread workThread = getOwner();
        if (workThread != null) {
            try {
                workThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void submitBuffer(ParcelUuid trackId, ByteBuffer buffer, long timestamp) {
        // Resets the position to 0 so the worker reads the whole buffer from the start. The buffer
        // object itself, not a copy, is posted and is read later on the worker thread.
        buffer.rewind();
        sendMessage(obtainMessage(1, new AudioChunk(trackId, buffer, timestamp)));
    }

    @Override
    public void handleMessage(Message msg) {
        // When getOwner returns null, the message is ignored.
        final AudioEncoderThread workThread = getOwner();

        if (workThread != null) {
            switch (msg.what) {
                case 2:
                    // Encoding is finished before the looper is asked to quit.
                    workThread.finishEncoding();
                    workThread.quitLooper();
                    break;
                case 1:
                    workThread.handleBuffer((AudioChunk) msg.obj);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unknown Message " + msg.what
                    );
            }
        }
    }

    @Override
    public AudioSink getEffect() {
        return this;
    }

    static class AudioEncoderThread extends BaseWorkThread<AudioEncoderHandler> {

        private final AudioMediaEncoder encoder;
        private final Listener listener;
        private final AudioMixer mixer;
        /**
         * -1 means no microphone chunk has arrived yet. It is set once, to the timestamp of the
         * first chunk of trackId, and is then the common start for all tracks.
         */
        private long startTimestamp = -1;
        /**
         * Holds chunks that arrive before the first microphone chunk while a microphone track
         * exists; it is emptied when that chunk arrives.
         */
        private final List<AudioChunk> pendingChunks = new ArrayList<>();

        /**
         * Uuid of the first source whose isMic() is true, or null when there is none. A null value
         * turns off all alignment in handleBuffer.
         */
        private ParcelUuid trackId;

        AudioEncoderThread(
                AudioMediaEncoder encoder,
                Listener listener,
                List<AudioSource> audioSources
        ) {
            super("EncoderThread" + "Audio");
            this.encoder = encoder;
            this.listener = listener;

            boolean hasUserAudio = false;

            for (AudioSource audioSource : audioSources) {
                if (audioSource.isMic()) {
                    hasUserAudio = true;
                    trackId = audioSource.getUuid();
                    break;
                }
            }

            // A source gets 0.125 instead of 1.0 as its mixer value only when a microphone is
            // present and the source itself is not the microphone. With no microphone, every
            // source gets 1.0.
            List<AudioMixer.Source> mixerSources = new ArrayList<>(audioSources.size());
            for (AudioSource audioSource : audioSources) {
                mixerSources.add(new AudioMixer.Source(
                        audioSource.getUuid(),
                        hasUserAudio && !audioSource.isMic() ? 0.125f : 1.0f
                ));
            }

            // Each mixed chunk the mixer emits goes to processMixedBuffer on this thread's call
            // path.
            mixer = new AudioMixer(mixerSources, chunk -> {
                processMixedBuffer(chunk);
                return null;
            });
        }

        private void processMixedBuffer(com.fenriro.sdk.core.media2.AudioChunk chunk) {
            ByteBuffer buffer = chunk.getBuffer();
            buffer.rewind();

            // The mixer timestamp in seconds is scaled by secondsToNanos(1.0) / 1000 and truncated
            // to long. encodeBuffer hands the result to MediaCodec, which takes presentation times
            // in microseconds.
            encoder.encodeBuffer(buffer, (long) (chunk.getTimestampSec().doubleValue() * (TimeUnits.secondsToNanos(1.0) / 1000)));
            // The chunk is released only after encodeBuffer has copied its data into the codec's
            // input buffer.
            chunk.release();
        }

        @Override
        protected AudioEncoderHandler createHandler() {
            return new AudioEncoderHandler(this);
        }

        void handleBuffer(AudioChunk chunk) {
            // On the first microphone chunk, its timestamp becomes the start and each pending
            // chunk is replayed. A chunk that started earlier loses its leading bytes: if
            // bytesForDuration returns 512 for the gap and the buffer limit is 2048, a 1536-byte
            // slice stamped startTimestamp is re-handled. A chunk whose gap covers the whole
            // buffer is dropped, and later pending chunks are re-handled unchanged.
            if (startTimestamp == -1 && java.util.Objects.equals(chunk.trackId, trackId)) {
                startTimestamp = chunk.timestamp;
                for (AudioChunk pendingChunk : pendingChunks) {
                    if (pendingChunk.timestamp < startTimestamp) {
                        int bufferSkip = RecordingParams.bytesForDuration(startTimestamp - pendingChunk.timestamp);
                        if (bufferSkip < pendingChunk.buffer.limit()) {
                            pendingChunk.buffer.position(bufferSkip);
                            AudioChunk newChunk = new AudioChunk(
                                    pendingChunk.trackId,
                                    pendingChunk.buffer.slice(),
                                    startTimestamp
                            );
                            handleBuffer(newChunk);
                        }
                    } else {
                        handleBuffer(pendingChunk);
                    }
                }
                // Replayed chunks see startTimestamp already set and go straight on; clearing the
                // list keeps them from being replayed again.
                pendingChunks.clear();
            }

            // Until the microphone starts, other tracks are held back. With no microphone track
            // this test never holds, and every chunk reaches the mixer directly.
            if (startTimestamp == -1 && trackId != null) {
                pendingChunks.add(chunk);
                return;
            }

            // Once the start is known, a non-microphone chunk that began earlier is cut at the
            // front the same way. The re-handled slice carries timestamp startTimestamp, so it
            // passes this check and reaches the mixer.
            if (trackId != null && !trackId.equals(chunk.trackId) && chunk.timestamp < startTimestamp) {
                int bufferSkip = RecordingParams.bytesForDuration(startTimestamp - chunk.timestamp);
                if (bufferSkip >= chunk.buffer.limit()) {
                    return;
                }

                chunk.buffer.position(bufferSkip);
                AudioChunk newChunk = new AudioChunk(
                        chunk.trackId,
                        chunk.buffer.slice(),
                        startTimestamp
                );
                handleBuffer(newChunk);
                return;
            }

            // Timestamps reach the mixer as a Rational whose denominator is secondsToNanos(1.0).
            mixer.enqueueBuffer(
                    chunk.trackId,
                    chunk.buffer,
                    new Rational(chunk.timestamp, TimeUnits.secondsToNanos(1.0)));
        }

        /**
         * Runs on the worker thread for message 2; the listener hears onFinished only after
         * signalEndOfStream returns.
         */
        void finishEncoding() {
            encoder.signalEndOfStream();
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * One submitted buffer with its track and timestamp. handleBuffer may replace it with a
     * trimmed slice before mixing.
     */
    private static class AudioChunk {
        final ParcelUuid trackId;
        final ByteBuffer buffer;
        final long timestamp;

        public AudioChunk(ParcelUuid trackId, ByteBuffer buffer, long timestamp) {
            this.trackId = trackId;
            this.buffer = buffer;
            this.timestamp = timestamp;
        }
    }
}
