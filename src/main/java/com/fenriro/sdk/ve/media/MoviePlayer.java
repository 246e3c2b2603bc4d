/*
 * Decodes one track of a media file, chosen by MIME prefix, with MediaExtractor and MediaCodec,
 * for either video or audio. Video frames go to a Surface, under a lock and timestamp holder, or
 * to a frame callback with DecodeParams; audio output is resampled and sent to a frame listener
 * with a running timestamp. play sets up extractor and decoder lazily, then runs decodeLoop on the
 * calling thread until end of stream, pause, or an audio buffer the resampler cannot take yet,
 * which is parked and retried on the next play. seekTo only records a target that the loop applies
 * on its next pass.
 */
package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.media.Rational;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.effect.index.FrameTimeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MoviePlayer implements VideoSource, AudioDecoder {
    private static final String TAG = "MoviePlayer";

    private final Uri uri;
    private final Context context;
    private final Surface surface;
    private final SurfaceRenderTarget.SurfaceLock lock;
    private final SurfaceRenderTarget.TimestampHolder frameTimer;
    private final VideoSource.FormatProvider listener;
    private final CallbackRenderTarget.FrameCallback frameListener;
    /**
     * True when the MIME prefix contains "video"; chooses every video-versus-audio branch below.
     */
    private final boolean isVideo;
    private final AudioDecoder.FormatListener audioListener;
    private final AudioDecoder.FrameListener audioBufferListener;
    private final AudioDecoder.Format audioFormat;
    private final String mimePrefix;
    private final boolean resampleEnabled;

    private MediaExtractor extractor;
    /**
     * Set by pause; the decode loop checks it at the start of each pass, and surface frames are
     * released undrawn once it is set.
     */
    private volatile boolean stopped;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int videoTrack;
    /**
     * Presentation time of the last frame handed on, -1 before any; the seek check compares
     * targets against it.
     */
    private volatile long lastPresentationTimeUs = -1;
    private DecodeParams decodeParams;
    /**
     * Searched with binarySearch, which needs the times in ascending order.
     */
    private List<Long> keyFrameTimes = new ArrayList<>();
    /**
     * Pending seek target, -1 for none; seekTo writes it and the loop clears it after applying it.
     */
    private volatile long seekTimeUs = -1;
    private volatile int seekMode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
    private MediaCodec codec = null;
    private long durationUs;
    private AudioResampler resampler;
    private AudioDecoder.Format inputFormat;
    private AudioDecoder.Format outputFormat;
    /**
     * Running audio time in seconds as a rational, advanced by each output chunk's duration.
     */
    private Rational timestamp = new Rational(0L);
    /**
     * A decoded audio buffer the resampler would not take; while set, decoding stops and play
     * retries it first.
     */
    private ByteBuffer pendingBuffer;
    private int pendingBufferIndex;
    /**
     * From KEY_FRAME_RATE, 0 when the track does not state it.
     */
    private int frameRate;

    private MoviePlayer(Context context, Uri uri, RenderTarget renderTarget, VideoSource.FormatProvider listener, AudioDecoder.FormatListener audioListener, AudioDecoder.FrameListener audioBufferListener, AudioDecoder.Format audioFormat, boolean resampleEnabled, String mimePrefix) {
        this.context = context;
        this.uri = uri;
        this.listener = listener;

        CallbackRenderTarget.FrameCallback frameCallback = null;
        Surface surface = null;
        SurfaceRenderTarget.TimestampHolder frameTimer = null;
        SurfaceRenderTarget.SurfaceLock lock = null;

        // Surface targets let the codec render and need the lock and timestamp holder; callback
        // targets receive raw buffers; any other target, including the null used for audio, sets
        // none of these.
        if (renderTarget instanceof SurfaceRenderTarget) {
            SurfaceRenderTarget surfaceRenderTarget = (SurfaceRenderTarget) renderTarget;
            surface = surfaceRenderTarget.getSurface();
            lock = surfaceRenderTarget.getLock();
            frameTimer = surfaceRenderTarget.getTimestampRetriever();
        } else if (renderTarget instanceof CallbackRenderTarget) {
            CallbackRenderTarget surfaceRenderTarget = (CallbackRenderTarget) renderTarget;
            frameCallback = surfaceRenderTarget.getCallback();
        }

        this.frameListener = frameCallback;
        this.surface = surface;
        this.frameTimer = frameTimer;
        this.lock = lock;
        this.audioListener = audioListener;
        this.audioBufferListener = audioBufferListener;
        this.audioFormat = audioFormat;
        this.resampleEnabled = resampleEnabled;
        this.mimePrefix = mimePrefix;
        // Locale.ENGLISH keeps the lowercasing independent of the device locale.
        this.isVideo = mimePrefix.toLowerCase(Locale.ENGLISH).contains("video");
    }

    /**
     * Returns the first track whose MIME starts with the prefix, case-sensitively, or -1; e.g.
     * "video/" matches "video/avc".
     */
    private int findTrack(MediaExtractor extractor, String mimePrefix) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }

        return -1;
    }

    public static MoviePlayer createAudioPlayer(Context context, Uri uri, AudioDecoder.FormatListener listener, AudioDecoder.FrameListener bufferListener, AudioDecoder.Format outputFormat, boolean resampleEnabled) {
        // Audio players take no render target, so surface and frame callback stay null and decoded
        // buffers reach processAudio.
        return new MoviePlayer(context, uri, null, null, listener, bufferListener, outputFormat, resampleEnabled, "audio/");
    }

    public static MoviePlayer createVideoPlayer(Context context, Uri uri, RenderTarget renderTarget, VideoSource.FormatProvider listener) {
        // Video players get no audio listeners or output format.
        return new MoviePlayer(context, uri, renderTarget, listener, null, null, null, true, "video/");
    }

    /**
     * Routes one output buffer by target: surface, frame callback, or audio; buffers with size 0
     * are released undrawn.
     */
    private void onBufferDecoded(MediaCodec codec, int index) {
        boolean doRender = (bufferInfo.size != 0);

        if (surface != null) {
            if (doRender) {
                // The lock is taken here and not released; with SemaphoreLock's single permit, the
                // next rendered frame blocks until something calls unlock.
                lock.lock();
                // The time is stored before the release so whoever consumes the rendered frame can
                // read it.
                frameTimer.setTimestamp(bufferInfo.presentationTimeUs);
                // After pause the buffer goes back without being drawn.
                codec.releaseOutputBuffer(index, !stopped);
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            } else {
                codec.releaseOutputBuffer(index, false);
            }
        } else {
            try {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (!doRender || buffer == null) {
                    codec.releaseOutputBuffer(index, doRender);
                } else {
                    if (isVideo) {
                        if (frameListener != null) {
                            // Buffers shorter than one full frame are returned to the codec; a
                            // passed-on buffer is not released here, so the receiver owns its
                            // index and can return it through seekToFrame.
                            if (buffer.remaining() >= decodeParams.getFrameSize()) {
                                frameListener.onFrame(decodeParams, index, buffer, bufferInfo.presentationTimeUs, bufferInfo.flags);
                            } else {
                                codec.releaseOutputBuffer(index, false);
                            }
                        } else {
                            codec.releaseOutputBuffer(index, false);
                        }
                    } else {
                        // The audio path releases or parks the buffer itself.
                        processAudio(buffer, index);
                    }
                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                }
            } catch (Exception e) {
                // Errors here are only logged, and the decode loop continues.
                Log.e(TAG, " MOVIE.PLAYER onBufferDecoded" +
                        " VIDEO = " + isVideo +
                        " ERROR = " + e.getMessage());
            }
        }
    }

    private void setDataSource(MediaExtractor extractor) throws IOException {
        if (uri == Uri.EMPTY) {
            throw new FileNotFoundException("Unable to read " + uri);
        } else {
            extractor.setDataSource(context, uri, null);
        }
    }

    /**
     * Feeds at most one input sample and drains at most one output buffer per pass with zero
     * timeouts, so it spins rather than waits, until output end of stream, pause, or a parked
     * audio buffer.
     */
    private void decodeLoop(MediaExtractor extractor, int videoTrack, MediaCodec decoder) {
        boolean outputEos = false;
        boolean inputEos = false;
        while (!outputEos) {
            if (stopped) {
                return;
            }

            long targetUs = seekTimeUs;
            if (targetUs != -1) {
                if (isVideo) {
                    // The gap is one frame period, e.g. 30 fps gives 1,000,000 / 30 = 33,333 µs; a
                    // rate of 0 falls back to 30.
                    int frameRate = this.frameRate == 0 ? 30 : this.frameRate;
                    long seekGap = TimeUnit.SECONDS.toMicros(1) / frameRate;
                    boolean sameFrames = false;
                    // A previous-sync seek is skipped when the target is no more than one frame
                    // before the last shown time and both fall in the same key-frame interval;
                    // e.g. keys 0, 1,000,000, 2,000,000 with target 1,500,000 and last 1,200,000
                    // both search to -3, so decoding just continues forward.
                    if (seekMode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC
                            && lastPresentationTimeUs - seekTimeUs <= seekGap
                            && !keyFrameTimes.isEmpty()) {
                        sameFrames = Collections.binarySearch(keyFrameTimes, seekTimeUs)
                                == Collections.binarySearch(keyFrameTimes, lastPresentationTimeUs);
                    }

                    if (!sameFrames) {
                        extractor.seekTo(seekTimeUs, seekMode);
                    }
                } else {
                    // Audio always seeks, and samples the resampler still holds from before the
                    // seek are dropped.
                    extractor.seekTo(seekTimeUs, seekMode);
                    AudioResampler resampler = this.resampler;
                    if (resampler != null) {
                        resampler.dropOldSamples();
                    }
                }
                // Cleared only if no newer seekTo arrived meanwhile; otherwise the newer target is
                // applied on the next pass.
                synchronized (this) {
                    if (seekTimeUs == targetUs) {
                        seekTimeUs = -1;
                    }
                }
            }

            if (!inputEos) {
                // Zero timeout: returns a negative index at once when no input buffer is free.
                int inputBufferIndex = decoder.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                    if (inputBuffer != null) {
                        int chunkSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor has run out; an empty end-of-stream
                        // buffer tells the decoder, and no input is queued after it.
                        if (chunkSize < 0) {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEos = true;
                        } else {
                            // A sample from another track is only logged and still queued.
                            if (extractor.getSampleTrackIndex() != videoTrack) {
                                Log.d(TAG, "WTF?! got sample from track " + extractor.getSampleTrackIndex() + ", expected " + videoTrack);
                            }

                            decoder.queueInputBuffer(inputBufferIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
            }

            // INFO_TRY_AGAIN_LATER just moves on to the next pass.
            int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 0);
            if (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d(TAG, "decoder output buffers changed");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if (isVideo) {
                        // The codec's real stride, padding and color format go into DecodeParams
                        // before the listener receives it.
                        decodeParams.updateFromFormat(newFormat);
                        listener.applyDecodeParams(decodeParams);
                    } else {
                        // Rate and channel count come from the codec when present, else the
                        // RecordingParams defaults.
                        int sampleRate = RecordingParams.sampleRate();
                        if (newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }

                        int channelCount = RecordingParams.outputChannels();
                        if (newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }

                        inputFormat = new AudioDecoder.Format(2, channelCount, sampleRate);
                        // Each requested field wins when positive, else the decoded value is used,
                        // e.g. requested rate 0 with decoded 44100 gives 44100.
                        outputFormat = new AudioDecoder.Format(
                                audioFormat.getFormat() > 0 ? audioFormat.getFormat() : RecordingParams.bytesPerSample(),
                                audioFormat.getChannelCount() > 0 ? audioFormat.getChannelCount() : channelCount,
                                audioFormat.getSampleRate() > 0 ? audioFormat.getSampleRate() : sampleRate
                        );
                        // A fresh resampler is built on each format change, and the listener is
                        // told the output format.
                        resampler = new AudioResampler(inputFormat, outputFormat, resampleEnabled);
                        if (audioListener != null) {
                            audioListener.onFormat(outputFormat);
                        }
                    }
                } else if (decoderStatus < 0) {
                    // Other negative statuses abort the loop; play catches the exception and
                    // reports FAILED.
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else {
                    // End of stream is noted before handling, so the last buffer is still
                    // delivered.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputEos = true;
                    }

                    onBufferDecoded(decoder, decoderStatus);
                    // A parked audio buffer ends this loop early, and play then reports PAUSED.
                    if (pendingBuffer != null) {
                        outputEos = true;
                    }
                }
            }
        }
    }

    private void processAudio(ByteBuffer buffer, int index) {
        ((Buffer) buffer).position(bufferInfo.offset);

        // Frames in the buffer are bytes over channel count times the size mapSampleFormat gives,
        // e.g. 4096 bytes with 2 channels and size 2 give 1024.
        int count = (bufferInfo.size / (inputFormat.getChannelCount() * FrameTimeUtils.mapSampleFormat(inputFormat.getFormat())));
        AudioResampler.ResampleResult result = resampler.resample(buffer, count);
        // A null result means the resampler cannot take the data now; buffer and index are kept
        // unreleased until play retries them.
        if (result == null) {
            pendingBuffer = buffer;
            pendingBufferIndex = index;
            return;
        }

        // Chunk length as seconds, e.g. 1024 samples at 48000 Hz = 1024/48000, about 21.3 ms.
        Rational frameDuration = new Rational(result.getSampleCount(), outputFormat.getSampleRate());
        Rational rawTimestamp = new Rational(result.getDelaySecNum(), result.getDelaySecDen());
        if (Math.abs(timestamp.plus(rawTimestamp).doubleValue() - TimeUnits.nanosToMillisExact(bufferInfo.presentationTimeUs)) > 0.00001) {
            // Restarts the running time from the codec's presentation time in seconds, e.g.
            // 500,000 µs gives 1/2 s.
            timestamp = new Rational(bufferInfo.presentationTimeUs, TimeUnit.SECONDS.toMicros(1));
        }

        audioBufferListener.onFrame(outputFormat, result.getDataIndex(), result.getSamples(), timestamp, result.getSampleCount());

        // Advancing by this chunk makes the next chunk's timestamp follow without a gap.
        timestamp = timestamp.plus(frameDuration);
        MediaCodec codec = this.codec;
        if (codec != null) {
            codec.releaseOutputBuffer(index, true);
        }

        // At end of stream the resampler's leftover samples go out as one last frame at the
        // advanced timestamp.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            AudioResampler.ResampleResult remaining = resampler.flush();
            audioBufferListener.onFrame(outputFormat, remaining.getDataIndex(), remaining.getSamples(), timestamp, remaining.getSampleCount());
        }
    }


    @Override
    public void pause() {
        // Only sets the flag; the decode loop exits on its next pass and later surface frames are
        // not drawn.
        stopped = true;
    }

    @Override
    public void seekToFrame(int index) {
        // -1 means no buffer and is ignored.
        if (index == -1) return;

        // When a resampler exists it owns the index; otherwise the index is returned to the codec
        // and rendered.
        AudioResampler resampler = this.resampler;
        if (resampler != null) {
            resampler.releaseBuffer(index);
        } else {
            MediaCodec codec = this.codec;
            if (codec != null) {
                codec.releaseOutputBuffer(index, true);
            }
        }
    }

    @Override
    public void seekTo(long frameTimeUs, PlaybackController.SeekMode seekMode) {
        // Written under the same monitor the loop uses to clear it, so the loop cannot erase a
        // newer target.
        synchronized (this) {
            seekTimeUs = frameTimeUs;
        }
        // Any other mode keeps the previous extractor mode.
        switch (seekMode) {
            case PREVIOUS_SYNC:
                this.seekMode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
                break;
            case NEXT_SYNC:
                this.seekMode = MediaExtractor.SEEK_TO_NEXT_SYNC;
                break;
            default:
                break;
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public int getFrameCount() {
        return frameRate;
    }

    /**
     * Releases extractor and codec and nulls both, so the next play rebuilds them; the resampler
     * is released too.
     */
    @Override
    public void clear() {
        try {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }

            if (codec != null) {
                codec.release();
                codec = null;
            }

            if (resampler != null) {
                resampler.release();
            }
        } catch (Exception e) {
            // Release failures are logged, not thrown.
            Log.w(TAG, "Error while releasing decoder", e);
        }
    }

    @Override
    public PlaybackController.PlayState play() {
        // On first play, or after clear or a failed setup, open the source, pick the track and
        // read its duration.
        if (extractor == null) {
            try {
                extractor = new MediaExtractor();
                setDataSource(extractor);
                videoTrack = findTrack(extractor, mimePrefix);
                if (videoTrack == -1) {
                    throw new MissingTrackException(mimePrefix);
                }

                extractor.selectTrack(videoTrack);
                MediaFormat format = extractor.getTrackFormat(videoTrack);
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                if (isVideo) {
                    // Draw region and view size come from the listener at setup; DecodeParams
                    // starts from the track format.
                    VideoSource.FormatProvider.FormatDrawParams formatDrawParams = listener.getFormatDrawParams();
                    decodeParams = new DecodeParams(
                            format,
                            formatDrawParams.getDrawParams(),
                            formatDrawParams.getDrawSize());
                    // Key-frame times for this uri feed the seek check in decodeLoop.
                    keyFrameTimes = SyncTimesCache.getSyncTimes(uri, extractor);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "Error!", e);
                // Released and cleared so the next play() runs setup again.
                extractor.release();
                extractor = null;
                return PlaybackController.PlayState.FAILED;
            }
        }

        // The decoder is built only once; a FAILED return here keeps the extractor for the next
        // attempt.
        if (codec == null) {
            try {
                MediaFormat format = extractor.getTrackFormat(videoTrack);
                String mime = format.getString(MediaFormat.KEY_MIME);
                codec = MediaCodec.createDecoderByType(mime);
                // Without a surface the decoder is asked for YUV420 semi-planar output, matching
                // the DecodeParams default, so frames arrive as readable buffers.
                if (surface == null) {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                }
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (IOException e) {
                Log.w(TAG, "Error!", e);
                codec = null;
                return PlaybackController.PlayState.FAILED;
            }
        }

        try {
            // A parked audio buffer is retried before decoding more; if the resampler still
            // refuses it, play returns PAUSED without decoding.
            if (pendingBuffer != null) {
                ByteBuffer buffer = pendingBuffer;
                pendingBuffer = null;
                processAudio(buffer, pendingBufferIndex);
                if (pendingBuffer != null) {
                    return PlaybackController.PlayState.PAUSED;
                }
            }

            // Runs on the caller's thread until the loop returns.
            decodeLoop(extractor, videoTrack, codec);
        } catch (Exception e) {
            Log.w(TAG, "Error!", e);
            // Any exception while decoding, including unexpected decoder statuses, maps to FAILED.
            return PlaybackController.PlayState.FAILED;
        }

        // PAUSED means a buffer is parked and play should be called again; otherwise FINISHED,
        // which also covers a stop by pause.
        if (pendingBuffer != null) {
            return PlaybackController.PlayState.PAUSED;
        } else {
            return PlaybackController.PlayState.FINISHED;
        }
    }
}
