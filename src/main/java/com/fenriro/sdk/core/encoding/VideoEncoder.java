package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.FileReadyListener;
import com.fenriro.sdk.core.encoding.sync.SyncControl;
import com.fenriro.sdk.core.encoding.sync.TimestampGate;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one MP4 file from a surface-input video encoder and, when the audio data has sources, an
 * AAC encoder fed through the EncoderFactory's AudioSink. It is also the muxer that both encoders
 * write to: the MediaMuxer starts once every expected track is added and stops once every track
 * that was added has stopped; then the file is reported as ready.
 */
public class VideoEncoder implements VideoEncoderHandler.FrameCallback, EncodingHandle.Listener, AudioPuller.PullListener {
    private static final String TAG = "VideoEncoder";
    private static final float DEFAULT_FPS = 30f;

    private final FileReadyListener fileReadyListener;
    private final RecordingHandler recordingHandler;
    private final EncoderFactory audioEncoderFactory;
    private final String outputPath;
    private final AudioEncodeData audioEncodeData;
    private final SyncControl syncControl;
    private final long baseTimestamp;
    private final float speed;
    private final MediaFormat videoFormat;
    private final Size size;
    private final TimestampGate timestampGate = new TimestampGate();

    private final MediaMuxer muxer;
    private final java.util.Set<Thread> trackThreads = new java.util.HashSet<>();
    private final ThreadLocal<Boolean> closingHere = ThreadLocal.withInitial(() -> false);
    private final int expectedTracks;
    private int addedTracks;
    private int stoppedTracks;
    private boolean started;
    private boolean stopped;

    private VideoMediaEncoder videoEncoder;
    private AudioMediaEncoder audioEncoder;
    private VideoEncoderHandler videoHandler;
    private EncodingHandle audioHandle;
    private AudioPuller micPuller;
    private boolean paused;

    public VideoEncoder(
            FileReadyListener fileReadyListener,
            RecordingHandler recordingHandler,
            EncoderFactory audioEncoderFactory,
            String outputPath,
            AudioEncodeData audioEncodeData,
            SyncControl syncControl,
            long baseTimestamp,
            float speed,
            MediaFormat videoFormat,
            Size size
    ) throws IOException {
        this.fileReadyListener = fileReadyListener;
        this.recordingHandler = recordingHandler;
        this.audioEncoderFactory = audioEncoderFactory;
        this.outputPath = outputPath;
        this.audioEncodeData = audioEncodeData;
        this.syncControl = syncControl;
        this.baseTimestamp = baseTimestamp;
        this.speed = speed;
        this.videoFormat = videoFormat;
        this.size = size;
        this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.expectedTracks = hasAudio() ? 2 : 1;
    }

    private boolean hasAudio() {
        return audioEncodeData != null && !audioEncodeData.isEmpty() && audioEncoderFactory != null;
    }

    /**
     * Creates and starts the codecs; the video input surface exists afterwards.
     */
    public void prepare() {
        if (videoEncoder != null) {
            return;
        }
        videoEncoder = new VideoMediaEncoder(this, syncControl, videoFormat, size, DEFAULT_FPS);
        videoEncoder.startEncoder();
        if (hasAudio()) {
            audioEncoder = new AudioMediaEncoder(this, syncControl);
            audioEncoder.configureEncoder();
        }
    }

    public void prepareInput() {
        prepare();
    }

    /**
     * Starts the encoding threads, preparing the codecs first when needed.
     */
    public void start() {
        prepare();
        if (videoHandler == null) {
            videoHandler = VideoEncoderHandler.create(videoEncoder, this);
        }
        if (audioEncoder != null && audioHandle == null) {
            audioHandle = audioEncoderFactory.create(audioEncoder, this);
            // The microphone, when the data has one, is read into the audio sink, timed and sped as the video.
            final AudioSource.MicSource mic = audioEncodeData.findMicSource();
            if (mic != null) {
                micPuller = AudioPuller.create(audioHandle.getEffect(), this, baseTimestamp, speed, mic.getUuid(),
                        mic.getEnableEchoCanceler(), timestampGate);
                micPuller.startPulling();
            }
        }
        if (recordingHandler != null) {
            recordingHandler.sendStart(0);
        }
    }

    public Surface getInputSurface() {
        return videoEncoder != null ? videoEncoder.getInputSurface() : null;
    }

    /**
     * The sink that takes the audio tracks' buffers, or null without audio.
     */
    public AudioSink getAudioSink() {
        return audioHandle != null ? audioHandle.getEffect() : null;
    }

    public long getTimestamp() {
        return baseTimestamp;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The gate that holds video frames back until the microphone starts, or null without a
     * microphone: then nothing would open it (other sound, such as a PiP clip's, does not).
     */
    public TimestampGate getTimestampGate() {
        return hasAudio() && audioEncodeData.findMicSource() != null ? timestampGate : null;
    }

    /**
     * Drops the frames rendered while paused: nothing is drained from the video encoder until the
     * next drain after resume().
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Asks the video thread to move the encoded frames to the file, or drains them here when the
     * encoder was not started.
     *
     * @throws IllegalStateException when the codec failed or the muxer refused a sample
     */
    public void drain() {
        if (paused) {
            return;
        }
        if (videoHandler != null) {
            videoHandler.encodeFrame();
        } else if (!videoEncoder.drainEncoder(MediaEncoderBase.EncodeMode.MULTIPLE_FRAMES)) {
            throw new IllegalStateException("Cannot drain the video encoder");
        }
    }

    /**
     * Ends the video stream; the video thread drains what is left, closes the encoder and ends.
     */
    public void signalEndOfStream() {
        if (videoHandler != null) {
            videoHandler.stopEncoding();
            try {
                videoHandler.getLooper().getThread().join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoHandler = null;
        } else if (videoEncoder != null) {
            videoEncoder.drainEncoder(MediaEncoderBase.EncodeMode.END_OF_STREAM);
            closeVideoEncoder();
        }
        // The stream is ended once: finish() and then stop() must not drain a closed codec.
        videoEncoder = null;
    }

    /**
     * Ends the video stream and waits until the audio has ended by itself and is written (stop()
     * cuts the audio where it is).
     */
    public void finish() {
        signalEndOfStream();
        if (audioHandle != null) {
            audioHandle.join();
            audioHandle = null;
        }
    }

    /**
     * From outside: ends both streams and waits until the audio is written. From an encoder that
     * added a track (MediaEncoderBase.close()): that track is done, and the last one finishes the
     * file.
     */
    public void stop() {
        if (closingHere.get() || isTrackThread()) {
            stopTrack();
            return;
        }
        if (micPuller != null) {
            // The microphone stops first, so its last buffers reach the sink before the audio ends.
            micPuller.seekToPosition(0);
            try {
                micPuller.getLooper().getThread().join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            micPuller = null;
        }
        // The audio is ended before the video is waited for: when no sound came (a PiP clip that
        // has ended), only its end adds the audio track that the video's muxer waits for.
        if (audioHandle != null) {
            audioHandle.stop();
        }
        signalEndOfStream();
        if (audioHandle != null) {
            audioHandle.join();
            audioHandle = null;
        }
    }

    /**
     * Stops without finishing the streams; the file may be unplayable.
     */
    public void abort() {
        if (videoHandler != null) {
            videoHandler.getLooper().quit();
            videoHandler = null;
        }
        release();
    }

    private void closeVideoEncoder() {
        closingHere.set(true);
        try {
            videoEncoder.close();
        } finally {
            closingHere.set(false);
        }
    }

    public void release() {
        if (videoEncoder != null) {
            closeVideoEncoder();
        }
        synchronized (this) {
            if (!stopped) {
                stopped = true;
                if (started) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "Cannot stop the muxer", e);
                    }
                }
                muxer.release();
                notifyAll();
            }
        }
    }

    // Muxer side, called by the encoders

    synchronized int addTrack(MediaFormat format, boolean isAudio) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        final int index = muxer.addTrack(format);
        synchronized (trackThreads) {
            trackThreads.add(Thread.currentThread());
        }
        addedTracks++;
        if (addedTracks == expectedTracks) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return index;
    }

    synchronized boolean isReady() {
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    synchronized boolean writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || stopped) {
            return false;
        }
        try {
            muxer.writeSampleData(trackIndex, data, info);
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot write sample", e);
            return false;
        }
    }

    private boolean isTrackThread() {
        synchronized (trackThreads) {
            return trackThreads.contains(Thread.currentThread());
        }
    }

    private synchronized void stopTrack() {
        stoppedTracks++;
        if (stoppedTracks < addedTracks || stopped) {
            return;
        }
        boolean success = true;
        try {
            muxer.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Cannot stop the muxer", e);
            success = false;
        }
        muxer.release();
        stopped = true;
        notifyAll();
        if (fileReadyListener != null) {
            fileReadyListener.onFileReady(success, new File(outputPath));
        }
        if (recordingHandler != null) {
            if (success) {
                recordingHandler.sendFileSaved(outputPath);
            }
            recordingHandler.sendStop();
        }
    }

    // Encoder thread callbacks

    @Override
    public void onEncodingFinished(long durationMs) {
        Log.d(TAG, "video encoded, " + durationMs + " ms");
    }

    @Override
    public void onFrameReady() {
        if (recordingHandler != null) {
            recordingHandler.sendError(new IllegalStateException("Video encoding failed"));
        }
    }

    @Override
    public void onFinished() {
        Log.d(TAG, "audio encoded");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "microphone started");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "microphone stopped");
    }
}
