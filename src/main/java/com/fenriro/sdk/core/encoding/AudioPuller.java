/*
 * Records audio with AudioRecord on a looper thread and submits timestamped buffers to an
 * AudioSink. create builds a PullerThread and returns its handler; startPulling posts message 1 to
 * run startRecording there, and seekToPosition posts message 2 to set the stop timestamp. Each
 * periodic notification reads one buffer, trims its front to the timestamp TimestampGate returns,
 * and submits it directly or queues it for a ProcessingThread that changes its speed natively. The
 * position field, written from both threads, is the timestamp of the next submitted buffer.
 */
package com.fenriro.sdk.core.encoding;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Message;
import android.os.ParcelUuid;

import com.fenriro.sdk.core.encoding.sync.TimestampGate;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.core.thread.BaseWorkThread;
import com.fenriro.sdk.core.thread.WeakThreadHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handler of the audio pulling thread, which gathers audio samples with AudioRecord. The thread can also
 * run a separate processing thread that changes the speed of the record on-the-fly.
 */
public class AudioPuller extends WeakThreadHandler<AudioPuller.PullerThread> {

    private AudioPuller(PullerThread owner) {
        super(owner);
    }

    /**
     * delta becomes both startTime and the starting position; postProcessFactor decides in the
     * PullerThread constructor whether a ProcessingThread starts.
     */
    static AudioPuller create(AudioSink sink, PullListener listener, long delta, float postProcessFactor, ParcelUuid recId, boolean isPrimary, TimestampGate syncGate) {
        final PullerThread pullerThread = new PullerThread(sink, listener, delta, postProcessFactor, recId, isPrimary, syncGate);

        return pullerThread.startAndWait();
    }

    void seekToPosition(long positionNs) {
        // A Message has only two int arguments, so the nanosecond long is split with highInt and
        // lowInt and rebuilt by packToLong in handleMessage.
        final int hi = highInt(positionNs);
        final int low = lowInt(positionNs);

        final Message message = obtainMessage(2, hi, low);

        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        PullerThread owner = getOwner();
        if (owner == null) {
            return;
        }
        switch (msg.what) {
            case 1: // start recording
                owner.startRecording();
                break;
            case 2: // stop at the packed timestamp
                final long timestamp = packToLong(msg.arg1, msg.arg2);

                owner.setStopAt(timestamp);
                break;
            default:
                throw new IllegalArgumentException("Unknown Message " + msg.what);
        }
    }

    /**
     * startRecording runs from this message, so the AudioRecord is created on the puller thread,
     * whose looper then receives its periodic notifications.
     */
    void startPulling() {
        sendMessage(obtainMessage(1));
    }

    /**
     * Takes buffers from an unbounded queue in arrival order, runs each through the native speed
     * processor and submits the parts through PullerThread.dispatchAll on this thread.
     */
    static class ProcessingThread extends Thread {

        private final PullerThread puller;
        private final int processorHandle;

        ProcessingThread(int processor, PullerThread puller) {
            this.processorHandle = processor;
            this.puller = puller;
        }

        public void enqueue(ByteBuffer source) {
            queue.offer(source);
        }

        private final BlockingQueue<ByteBuffer> queue = new LinkedBlockingQueue<>();
        /**
         * Ends the stream by identity, not content: run compares with ==, and stopRecording and
         * the failed-init path enqueue this exact object.
         */
        private final ByteBuffer stopBuffer = ByteBuffer.allocateDirect(128).order(ByteOrder.nativeOrder());

        @Override
        public void run() {
            while (true) {
                // take blocks while the queue is empty; an interrupt ends the thread.
                ByteBuffer source;
                try {
                    source = queue.take();
                } catch (InterruptedException e) {
                    return;
                }

                if (source != null) {
                    List<ByteBuffer> processedBuffers = new ArrayList<>();

                    // Only the stop buffer ends this thread after it is processed.
                    boolean terminate = source == stopBuffer;

                    // The output is cut into parts of at most sampleRate / channelCount *
                    // channelCount bytes; with 48000 and 2 that is 48000 bytes.
                    CoreAudioProcessor.splitProcessed(processorHandle, processedBuffers, source, terminate);

                    puller.dispatchAll(processedBuffers);

                    if (terminate) {
                        return;
                    }
                }
            }
        }

    }

    /**
     * position starts at the startup delta and moves forward with the first notification, sync
     * trimming and each submitted buffer; recording stops when it reaches stopAt.
     */
    static class PullerThread extends BaseWorkThread<AudioPuller> {

        private static final int SAMPLE_RATE = RecordingParams.sampleRate();

        private static final int CHANNEL_MASK = RecordingParams.channelMask();
        private static final int OUTPUT_CHANNELS = RecordingParams.outputChannels();
        private static final int BYTES_PER_SAMPLE = RecordingParams.bytesPerSample();
        private static final int CHANNEL_COUNT = RecordingParams.channelCount();

        private final PullListener listener;
        private final ProcessingThread processor;

        private final AudioSink sink;
        private final TimestampGate gate;
        private final ParcelUuid uuid;
        private final boolean isMic;
        private AudioRecord recorder;

        private int bufferSize;
        /**
         * When the recorder started, in nanoseconds.
         */
        private long startedAt;
        /**
         * What is still to be cut from the next buffer to reach the sync point, in nanoseconds.
         */
        private long syncRest;
        private final long startTime;
        private final double timeScale;

        /**
         * Timestamp of the next buffer to be submitted, in nanoseconds.
         */
        private volatile long position;
        /**
         * Long.MAX_VALUE means no stop is pending; volatile since dispatchAll reads it on the
         * processing thread while setStopAt writes it on the puller thread.
         */
        private volatile long stopAt = Long.MAX_VALUE;

        PullerThread(AudioSink sink, PullListener listener, long startupDelta, float postProcessFactor, ParcelUuid uuid, boolean isPrimaryAudio, TimestampGate syncGate) {
            super("AudioPullerThread");
            this.sink = sink;
            this.startTime = startupDelta;
            this.position = startupDelta;
            this.timeScale = 1.0 / postProcessFactor;
            this.uuid = uuid;
            isMic = isPrimaryAudio;
            gate = syncGate;

            // Factors from 0.95 to 1.05 record without processing: 1.02 submits raw buffers, while
            // 2.0 starts a ProcessingThread; timeScale, which is 1 / factor, applies either way.
            boolean postProcess = postProcessFactor < 0.95f || postProcessFactor > 1.05f;

            if (postProcess) {
                final int handler = CoreAudioProcessor.initRealtimeProcessor(RecordingParams.outputChannels(), RecordingParams.sampleRate(), postProcessFactor);

                this.processor = new ProcessingThread(handler, this);

                processor.start();
            } else {
                this.processor = null;
            }
            this.listener = listener;
        }

        @Override
        protected AudioPuller createHandler() {
            return new AudioPuller(this);
        }

        /**
         * Slices new ByteBuffer from a larger ByteBuffer, starting at given timestamp
         *
         * @param source    buffer
         * @param timeSlice how much data to cut off
         * @return new buffer
         */
        private ByteBuffer sliceFrom(final ByteBuffer source, final long timeSlice) {
            // Example: bufferSize 16000 and an offset of 4000 bytes give a 12000-byte copy of the
            // source from byte 4000 on; an offset of 16000 or more gives null.
            final int offset = RecordingParams.bytesForDuration(timeSlice);

            if (bufferSize <= offset) {
                return null; // whole buffer is away from sync point
            } else {
                final ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize - offset).order(ByteOrder.nativeOrder());

                ((Buffer) source).position(offset);
                buffer.put(source);

                ((Buffer) buffer).rewind();

                return buffer;
            }
        }

        /**
         * Path without a ProcessingThread: submits at position, advances it by samplesToNanos of
         * the limit, and stops directly once stopAt is reached.
         */
        private void dispatch(final ByteBuffer source) {
            this.sink.submitBuffer(uuid, source, position);

            long adjust = RecordingParams.samplesToNanos(source.limit());
            position += adjust;

            if (position >= stopAt) {
                stopRecording();
            }
        }

        private void dispatchAll(final List<ByteBuffer> processed) {
            // Once position has reached stopAt nothing is submitted, so output flushed by the stop
            // buffer after recording ends is dropped.
            if (processed.size() > 0 && position < stopAt) {
                for (int i = 0; i < processed.size(); i++) {
                    final ByteBuffer buffer = processed.get(i);

                    this.sink.submitBuffer(uuid, buffer, position);

                    long adjust = RecordingParams.samplesToNanos(buffer.limit());
                    advancePosition(adjust);

                    if (position >= stopAt) {
                        // The stop runs on the puller thread: message 2 makes setStopAt see
                        // position >= stopAt and call stopRecording; the remaining parts are
                        // dropped.
                        handler.seekToPosition(stopAt);
                        return;
                    }
                }
            }
        }

        private synchronized void advancePosition(long delta) {
            position += delta;
        }

        /**
         * The stop buffer is queued behind any pending data, so it flushes the native processor
         * and ends its thread; onStop and quitLooper run even without a recorder.
         */
        private void stopRecording() {
            if (recorder != null) {
                recorder.setRecordPositionUpdateListener(null);
                recorder.stop();
                recorder.release();

                ProcessingThread localProcessor = processor;
                if (localProcessor != null) {
                    ByteBuffer stopBuffer = localProcessor.stopBuffer;
                    // this stop buffer makes the processing thread finish
                    localProcessor.enqueue(stopBuffer);
                }
            }

            listener.onStop();
            quitLooper();
        }

        void setStopAt(long positionNanos) {
            this.stopAt = positionNanos;

            // Stops at once only if position is already at or past the target; otherwise dispatch
            // or dispatchAll stops when position gets there.
            if (position >= positionNanos) {
                stopRecording();
            }
        }

        void startRecording() {
            // The larger of a nominal size and AudioRecord's minimum wins. With CHANNEL_COUNT 2
            // and OUTPUT_CHANNELS 1, nominal is 8000 bytes and 4000 frames; a minimum of 10240
            // gives 10240 bytes and 5120 frames.
            final int nominalBufferSize = CHANNEL_COUNT * 4000 * OUTPUT_CHANNELS;

            final int minimumBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, BYTES_PER_SAMPLE);

            final int bufferFrames;

            if (nominalBufferSize < minimumBufferSize) {
                this.bufferSize = minimumBufferSize;
                bufferFrames = minimumBufferSize / (CHANNEL_COUNT * OUTPUT_CHANNELS);
            } else {
                this.bufferSize = nominalBufferSize;
                bufferFrames = 4000;
            }

            // The primary recording uses VOICE_COMMUNICATION and gets echo cancellation and noise
            // suppression where the device offers them; create returns null otherwise, which is
            // skipped.
            int audioInput = isMic ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;

            recorder = new AudioRecord(audioInput, SAMPLE_RATE, CHANNEL_MASK, BYTES_PER_SAMPLE, bufferSize);

            if (isMic) {
                AcousticEchoCanceler canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());

                if (canceler != null) {
                    canceler.setEnabled(true);
                }

                NoiseSuppressor suppressor = NoiseSuppressor.create(recorder.getAudioSessionId());

                if (suppressor != null) {
                    suppressor.setEnabled(true);
                }
            }

            // On failed initialization the stop buffer ends the already running ProcessingThread
            // before the exception is thrown.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                int failedState = recorder.getState();
                recorder.release();
                if (processor != null) {
                    processor.enqueue(processor.stopBuffer);
                }
                throw new IllegalStateException("AudioRecord Initialization failed: " + failedState);
            }

            recorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
                private boolean isFirst = true;

                @Override
                public void onPeriodicNotification(AudioRecord record) {
                    // The first buffer read here begins where the discarded one ended, one buffer
                    // after the start, however late this notification is handled.
                    long now = startedAt + RecordingParams.samplesToNanos(bufferSize);

                    if (isFirst) {
                        // Runs once: position gains the gap from startTime to now scaled by
                        // timeScale, so with timeScale 1 it becomes exactly now, and with factor
                        // 2.0 half the gap is added.
                        long localDelta = now - startTime;

                        position += Math.round(localDelta * timeScale);

                        isFirst = false;

                        listener.onStart();
                    }

                    long offset = gate.awaitTimestamp(position);
                    // syncOffset is how far the gate's timestamp lies ahead of position, but never
                    // less than the syncRest still owed from dropped buffers.
                    long syncOffset = Math.max(offset - position, syncRest);

                    ByteBuffer display = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());

                    // read leaves the direct buffer's position at 0, so sliceFrom and dispatch see
                    // the data from its start.
                    recorder.read(display, bufferSize);

                    ByteBuffer sliced;

                    if (syncOffset > 0) {
                        // position moves to the sync point; when sliceFrom drops the whole buffer,
                        // it is set back below to where the next buffer begins.
                        advancePosition(syncOffset);
                        sliced = sliceFrom(display, syncOffset);
                    } else {
                        sliced = display;
                    }

                    // Example at 100 ms per buffer: syncOffset 250 drops this buffer, leaves
                    // syncRest 150 and moves position 100 ms; the next drop leaves 50, and the
                    // third buffer loses at least 50 ms from its front.
                    if (sliced == null) {
                        // The rest is cut from the next buffer, which begins where this one ends.
                        syncRest = syncOffset - RecordingParams.samplesToNanos(bufferSize);
                        advancePosition(-syncRest);
                        return;
                    }
                    syncRest = 0;

                    // With a processor, dispatchAll advances position later on the other thread,
                    // so the next notification may see a position not yet moved by this buffer.
                    if (processor != null) {
                        processor.enqueue(sliced);
                    } else {
                        dispatch(sliced);
                    }
                }

                @Override
                public void onMarkerReached(AudioRecord record) {

                }
            });


            recorder.setPositionNotificationPeriod(bufferFrames);


            recorder.startRecording();
            startedAt = System.nanoTime();

            byte[] discardingBuffer = new byte[bufferSize];

            recorder.read(discardingBuffer, 0, discardingBuffer.length);

        }

    }

    interface PullListener {
        void onStart();

        void onStop();
    }
}
