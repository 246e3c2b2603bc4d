/*
 * Acts as a picture-in-picture Recorder. Video plays into a SurfaceTexture that getSegment latches
 * into an external texture, and tee audio is made stereo and submitted to the encoder given at
 * start. flush creates the GL bundle and player on first use and loads held inputs, but only start
 * sets playWhenReady, so playback begins when start runs after flush. release frees the texture
 * and the player, and a later flush rebuilds both.
 */
package com.fenriro.sdk.pip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.media2.RecordingParams;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.Recorder;
import com.fenriro.sdk.core.pip.params.RecorderType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Objects;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Plays the given URIs, exposes video frames through an external texture and forwards stereo PCM
 * to an AudioSink. Inputs given before a player exists are held until flush or start.
 */
public class ExoPlayerPiPSource implements Recorder {

    /**
     * Its UUID tags every submitted audio buffer, and getOutput exposes it only while active.
     */
    private final AudioSource encodingParams = new AudioSource.DefaultSource();

    private final Context context;

    private ExoPlayer player;

    /**
     * Created or reset by flush and set to null by release.
     */
    private GlDrawBundle glBundle;
    private AudioSink encoder;
    /**
     * Microsecond time for the next PCM buffer: it starts at the value given to start and grows by
     * each submitted buffer's duration.
     */
    private long timestampUs;

    /**
     * Held until a player exists; flush or start consumes it and sets it back to null.
     */
    private List<Uri> pendingSources;

    public ExoPlayerPiPSource(Context context) {
        this.context = context;
    }

    /**
     * Chains one progressive source per URI, in list order. The true argument makes the
     * concatenation atomic, so ExoPlayer treats the chain as one item.
     */
    private ConcatenatingMediaSource buildMediaSource(List<Uri> uris) {
        ProgressiveMediaSource.Factory dataSourceFactory = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "fenriro"))
        );

        ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource(true);

        for ( Uri uri : uris ) {
            ProgressiveMediaSource source = dataSourceFactory.createMediaSource(MediaItem.fromUri(uri));
            mediaSource.addMediaSource(source);
        }

        return mediaSource;
    }

    @Override
    public void seekTo(long ms) {
        if ( player != null ) {
            // The position wraps modulo the duration. If it is 0, this throws
            // ArithmeticException.
            long seekTo = ms % player.getDuration();
            // With a 10000 ms duration, a request for 23000 ms lands at 3000 ms.
            player.seekTo(seekTo);
        }
    }

    /**
     * Set by the tee's format callback in flush and read by onPcmBuffer and getOutput.
     */
    private boolean active = false;

    @Override
    public void start(AudioSink encoder, long time) {
        this.encoder = encoder;
        this.timestampUs = time;
        // Without a player, only the encoder and timestamp are stored; pending inputs wait for
        // flush.
        if ( player != null ) {
            if ( pendingSources != null ) {
                ConcatenatingMediaSource mediaSource = buildMediaSource(pendingSources);
                player.setMediaSource(mediaSource);
                player.prepare();
                pendingSources = null;
            }

            // Playback starts only here; flush and setInputs prepare media without playing.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Drops audio while there is no encoder or the format is unsupported. The timestamp advances
     * by the duration of the stereo copy, so a mono buffer counts for twice its bytes.
     */
    public void onPcmBuffer(ByteBuffer buffer, int channelCount) {
        if ( encoder != null && active ) {
            ByteBuffer buff = convertToStereo(buffer, channelCount);
            encoder.submitBuffer(encodingParams.getUuid(), buff, timestampUs);
            timestampUs += RecordingParams.samplesToMicros(buff.limit());
        }
    }

    // Copies stereo data as is, duplicates every other sample into both channels
    private ByteBuffer convertToStereo(ByteBuffer buffer, int channelCount) {
        // The tee hands on a read-only view, which reads big-endian; the samples are in native order.
        ((Buffer) buffer.order(ByteOrder.nativeOrder())).rewind();
        ByteBuffer buff;
        // Any channel count other than 2 takes the mono path, which reads 16-bit samples. For
        // example, a 4-byte mono buffer becomes 8 bytes ordered L0 R0 L1 R1, and an odd byte count
        // makes getShort throw BufferUnderflowException.
        if ( channelCount == 2 ) {
            buff = ByteBuffer.allocateDirect(buffer.limit());
            // A bulk put copies raw bytes, so the copy's byte order only matters once it is set
            // below.
            buff.put(buffer);
        } else {
            buff = ByteBuffer.allocateDirect(buffer.limit() * 2).order(ByteOrder.nativeOrder());
            while ( buffer.hasRemaining() ) {
                final short sth = buffer.getShort();
                buff.putShort(sth);
                buff.putShort(sth);
            }
        }
        ((Buffer) buff.order(ByteOrder.nativeOrder()))
                .rewind();
        return buff;
    }

    @Override
    public void setInputs(List<Uri> inputs) {
        Objects.requireNonNull(inputs);
        // With a player, the new media replaces the current media and is prepared at once, and the
        // play state is left unchanged.
        if ( player != null ) {
            player.setMediaSource(buildMediaSource(inputs));
            player.prepare();
        } else {
            // A later call before flush replaces this list; earlier lists are not kept.
            pendingSources = inputs;
        }
    }

    @Override
    public AudioSource getOutput() {
        return active ? encodingParams : null;
    }

    @Override
    public void stop() {
        // Pauses only: the player and its media stay loaded, and a later start resumes playback.
        if ( player != null ) {
            player.pause();
        }
    }

    @Override
    public PictureInPictureDrawData getSegment(long time) {
        PictureInPictureDrawData data = null;
        if ( glBundle != null ) {
            // Once frameAvailable is set, it stays true until flush resets it.
            glBundle.updateFrame();
            if ( glBundle.frameAvailable && glBundle.size != null ) {
                data = new PictureInPictureDrawData(
                        glBundle.textureId,
                        true,
                        true,
                        glBundle.transformMatrix,
                        glBundle.size.getWidth(),
                        glBundle.size.getHeight()
                );
            }
        }

        return data;
    }

    @Override
    public void flush() {
        // The first flush creates the bundle, which needs a current GL context. Later flushes
        // clear the frame flag, so getSegment waits for a fresh frame.
        if ( glBundle == null ) {
            glBundle = new GlDrawBundle();
        } else {
            glBundle.resetFrameFlag();
        }

        if ( player == null ) {
            AudioPlayerRenderer audioRenderer = new AudioPlayerRenderer(
                    context,
                    new TeeAudioProcessor.AudioBufferSink() {

                        // Assumed stereo until the first format callback reports the real count.
                        private int channels = 2;

                        @Override
                        public void flush(int sampleRateHz, int channelCount, int encoding) {
                            Log.d("ExoPlayerPiPSource", "flush " + sampleRateHz + " " + channelCount + " " + encoding);
                            // Encoding 2 is AudioFormat.ENCODING_PCM_16BIT; any other encoding, or
                            // a rate unlike RecordingParams.sampleRate, stops forwarding.
                            active = encoding == 2 && sampleRateHz == RecordingParams.sampleRate();
                            this.channels = channelCount;
                        }

                        @Override
                        public void handleBuffer(ByteBuffer buffer) {
                            onPcmBuffer(buffer, channels);
                        }
                    });
            // The audio renderer acts as the builder's renderers factory, which is how the tee
            // sink joins the audio path.
            ExoPlayer.Builder builder = new ExoPlayer.Builder(context, audioRenderer);
            builder.setTrackSelector(new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory()));
            player = builder.build();
            // The surface and size listener can only be attached once the player exists.
            glBundle.attachPlayer(player);
        }

        // Inputs held from before the player existed are loaded and prepared here but not played.
        if ( pendingSources != null ) {
            ConcatenatingMediaSource mediaSource = buildMediaSource(pendingSources);
            player.setMediaSource(mediaSource);
            player.prepare();
            pendingSources = null;
        }
    }

    @Override
    public RecorderType getType() {
        return RecorderType.EXTRA;
    }

    @Override
    public void release() {
        if ( glBundle != null ) {
            glBundle.release();
        }

        if ( player != null ) {
            player.release();
        }

        // Both fields are set to null, so a later flush builds fresh ones.
        glBundle = null;
        player = null;
    }

    private static class GlDrawBundle implements Releasable {

        /**
         * Identity until the first successful updateFrame, after which each call overwrites it in
         * place.
         */
        private final float[] transformMatrix = new float[16];

        private final int textureId;
        private final SurfaceTexture surfaceTexture;
        private final Surface surface;

        private Size size;
        private boolean frameAvailable;

        private GlDrawBundle() {
            // SurfaceTexture takes a GL texture name, so the constructor must run where a GL
            // context is current.
            textureId = GlUtils.createExternalTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surface = new Surface(surfaceTexture);

            Matrix.setIdentityM(transformMatrix, 0);

            surfaceTexture.setOnFrameAvailableListener(st -> {
                frameAvailable = true;
            });
            GlUtils.checkGlError("Create GLDrawBundle");
        }

        public void attachPlayer(ExoPlayer player) {
            // Decoded video goes into this surface, which feeds the SurfaceTexture and its
            // external texture.
            player.setVideoSurface(surface);
            // Only the video size callback has behaviour of its own; the other Player.Listener
            // callbacks keep their default bodies.
            player.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(VideoSize size) {
                    // Until this runs, size is null and getSegment returns null.
                    ExoPlayerPiPSource.GlDrawBundle.this.size = new Size(size.width, size.height);
                    // Matching the buffer size to the video keeps the frames at their native
                    // resolution.
                    surfaceTexture.setDefaultBufferSize(size.width, size.height);
                }
            });
        }

        public void resetFrameFlag() {
            frameAvailable = false;
        }

        public void updateFrame() {
            // Any exception is swallowed, which leaves the earlier texture content and matrix in
            // place.
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void release() {
            if ( surface != null ) {
                surface.release();
            }

            if ( surfaceTexture != null ) {
                surfaceTexture.release();
            }

            int[] args = new int[]{textureId};
            // Deleting the texture is a GL call, so release also needs the GL context current.
            GLES20.glDeleteTextures(1, args, 0);
        }
    }
}
