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

import m.d.a.c.a4.e0;
import m.d.a.c.a4.k1;
import m.d.a.c.a4.z0;
import m.d.a.c.c4.i_2;
import m.d.a.c.c4.k_2;
import m.d.a.c.c4.q_2;
import m.d.a.c.d4.x_2;
import m.d.a.c.e4.n0;
import m.d.a.c.f4.z_2;
import m.d.a.c.k2;
import m.d.a.c.l2;
import m.d.a.c.n3;
import m.d.a.c.o3;
import m.d.a.c.s3.k0;
import m.d.a.c.t2;
import m.d.a.c.v2;
import m.d.a.c.w1;
import m.d.a.c.w2;
import m.d.a.c.x2;
import m.d.a.c.y1;
import m.d.a.c.y2;

/**
 * Plays the given URIs, exposes video frames through an external texture and forwards stereo PCM
 * to an AudioSink. Inputs given before a player exists are held until prepare or start.
 */
public class ExoPlayerPiPSource implements Recorder {

    private final AudioSource encodingParams = new AudioSource.DefaultSource();

    private final Context context;

    private y1 player;

    private GlDrawBundle glBundle;
    private AudioSink encoder;
    /**
     * Starts at the time passed to start and advances per submitted buffer.
     */
    private long timestampUs;

    /**
     * Held until a player exists; prepare or start consumes it and sets it back to null.
     */
    private List<Uri> pendingSources;

    public ExoPlayerPiPSource(Context context) {
        this.context = context;
    }

    /**
     * Builds one source per URI, in list order, and adds each one to a single e0.
     */
    private e0 buildMediaSource(List<Uri> uris) {
        z0.b dataSourceFactory = new z0.b(
                new x_2(context, n0.a(context, "fenriro"))
        );

        e0 mediaSource = new e0(true);

        for ( Uri uri : uris ) {
            z0 source = dataSourceFactory.a(k2.a(uri));
            mediaSource.a(source);
        }

        return mediaSource;
    }

    @Override
    public void seekTo(long ms) {
        if ( player != null ) {
            // The position wraps modulo player.t(). If t() returns 0, this throws
            // ArithmeticException.
            long seekTo = ms % player.t();
            player.a(seekTo);
        }
    }

    /**
     * Set by the audio format callback. Only while it is true are PCM buffers forwarded and
     * getOutput non-null.
     */
    private boolean active = false;

    @Override
    public void start(AudioSink encoder, long time) {
        this.encoder = encoder;
        this.timestampUs = time;
        // Without a player, only the encoder and timestamp are stored; pending inputs wait for
        // prepare.
        if ( player != null ) {
            if ( pendingSources != null ) {
                e0 mediaSource = buildMediaSource(pendingSources);
                player.a(mediaSource);
                player.c();
                pendingSources = null;
            }

            player.b(true);
        }
    }

    public void onPcmBuffer(ByteBuffer buffer, int channelCount) {
        // Buffers are dropped until start has set an encoder and the format callback has set
        // active.
        if ( encoder != null && active ) {
            ByteBuffer buff = convertToStereo(buffer, channelCount);
            encoder.submitBuffer(encodingParams.getUuid(), buff, timestampUs);
            // Advances by the converted buffer's length, so mono input counts its doubled size.
            timestampUs += RecordingParams.samplesToNanos(buff.limit());
        }
    }

    // Copies stereo data as is, duplicates every other sample into both channels
    private ByteBuffer convertToStereo(ByteBuffer buffer, int channelCount) {
        ((Buffer) buffer).rewind();
        ByteBuffer buff;
        if ( channelCount == 2 ) {
            buff = ByteBuffer.allocateDirect(buffer.limit());
            buff.put(buffer);
        } else {
            // Twice the input size, because each sample is written twice.
            buff = ByteBuffer.allocateDirect(buffer.limit() * 2);
            while ( buffer.hasRemaining() ) {
                // Input is read as 16-bit samples. An odd trailing byte throws
                // BufferUnderflowException.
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
        // Null inputs fail here, before any state changes.
        Objects.requireNonNull(inputs);
        if ( player != null ) {
            player.a(buildMediaSource(inputs));
            player.c();
        } else {
            // A later call before prepare replaces this list; earlier lists are not kept.
            pendingSources = inputs;
        }
    }

    @Override
    public AudioSource getOutput() {
        // Null until the format callback accepts a format.
        return active ? encodingParams : null;
    }

    @Override
    public void stop() {
        if ( player != null ) {
            // Only pauses. The player and texture stay for the next start.
            player.pause();
        }
    }

    @Override
    public PictureInPictureDrawData getSegment(long time) {
        // Stays null until a frame has arrived and a video size is known.
        PictureInPictureDrawData data = null;
        if ( glBundle != null ) {
            // Once frameAvailable is set, it stays true until prepare resets it.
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
    public void prepare() {
        // A reused bundle clears its frame flag, so getSegment waits for a new frame.
        if ( glBundle == null ) {
            glBundle = new GlDrawBundle();
        } else {
            glBundle.resetFrameFlag();
        }

        // The player is built only once; later calls only apply pending inputs.
        if ( player == null ) {
            AudioPlayerRenderer audioRenderer = new AudioPlayerRenderer(
                    context,
                    new k0.a() {

                        private int channels = 2;

                        @Override
                        public void a(int encoding, int sampleRate, int channels) {
                            Log.d("ExoPlayerPiPSource", "flush " + encoding + " " + sampleRate + " " + channels);
                            active = channels == 2 && encoding == RecordingParams.sampleRate();
                            this.channels = sampleRate;
                        }

                        @Override
                        public void a(ByteBuffer buffer) {
                            onPcmBuffer(buffer, channels);
                        }
                    });
            y1.c builder = new y1.c(context, audioRenderer);
            builder.a(new k_2(context, new i_2.b()));
            player = builder.a();
            // glBundle is non-null here, because it is created above on the first call.
            glBundle.attachPlayer(player);
        }

        // Applies inputs that arrived before the player existed.
        if ( pendingSources != null ) {
            e0 mediaSource = buildMediaSource(pendingSources);
            player.a(mediaSource);
            player.c();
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

        // Both fields are set to null, so a later prepare builds fresh ones.
        glBundle = null;
        player = null;
    }

    /**
     * Owns an external texture and the SurfaceTexture and Surface built on it. Creation and
     * release call GL, so they need a current GL context.
     */
    private static class GlDrawBundle implements Releasable {

        private final float[] transformMatrix = new float[16];

        private final int textureId;
        private final SurfaceTexture surfaceTexture;
        private final Surface surface;

        private Size size;
        private boolean frameAvailable;

        private GlDrawBundle() {
            textureId = GlUtils.createExternalTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surface = new Surface(surfaceTexture);

            Matrix.setIdentityM(transformMatrix, 0);

            // The flag is set only here and cleared only by resetFrameFlag.
            surfaceTexture.setOnFrameAvailableListener(st -> {
                frameAvailable = true;
            });
            GlUtils.checkGlError("Create GLDrawBundle");
        }

        public void attachPlayer(y1 player) {
            player.a(surface);
            // Only the z_2 callback has behaviour of its own; every other one forwards to the x2
            // or y2 statics with this listener.
            player.b(new w2.e() {
                @Override
                @Deprecated
                public void a() {
                    x2.a(this);
                }

                @Override
                public void a(float audioVolume) {
                    y2.a(this, audioVolume);
                }

                @Override
                public void a(int state) {
                    y2.c(this, state);
                }

                @Override
                public void a(int first, int second) {
                    y2.a(this, first, second);
                }

                @Override
                public void a(int deviceVolume, boolean muted) {
                    y2.a(this, deviceVolume, muted);
                }

                @Override
                public void a(List<m.d.a.c.b4.b> cues) {
                    y2.a(this, cues);
                }

                @Override
                @Deprecated
                public void a(k1 trackGroups, q_2 trackSelections) {
                    x2.a(this, trackGroups, trackSelections);
                }

                @Override
                public void a(z_2 size) {
                    // Width and height come from s and t, in that order. Until this runs, size is
                    // null and getSegment returns null.
                    ExoPlayerPiPSource.GlDrawBundle.this.size = new Size(size.s, size.t);
                    surfaceTexture.setDefaultBufferSize(size.s, size.t);
                }

                @Override
                public void a(k2 mediaItem, int reason) {
                    y2.a(this, mediaItem, reason);
                }

                @Override
                public void a(l2 mediaMetadata) {
                    y2.a(this, mediaMetadata);
                }

                @Override
                public void a(n3 timeline, int reason) {
                    y2.a(this, timeline, reason);
                }

                @Override
                public void a(o3 tracks) {
                    y2.a(this, tracks);
                }

                @Override
                public void a(t2 error) {
                    y2.a(this, error);
                }

                @Override
                public void a(v2 deviceInfo) {
                    y2.a(this, deviceInfo);
                }

                @Override
                public void a(w1 videoSize) {
                    y2.a(this, videoSize);
                }

                @Override
                public void a(w2.b events) {
                    y2.a(this, events);
                }

                @Override
                public void a(w2.f oldPosition, w2.f newPosition, int reason) {
                    y2.a(this, oldPosition, newPosition, reason);
                }

                @Override
                public void a(w2 player, w2.d events) {
                    y2.a(this, player, events);
                }

                @Override
                public void a(final m.d.a.c.y3.a metadata) {
                    y2.a(this, metadata);
                }

                @Override
                public void a(boolean enabled) {
                    y2.d(this, enabled);
                }

                @Override
                @Deprecated
                public void a(final boolean playWhenReady, int playbackState) {
                    x2.a(this, playWhenReady, playbackState);
                }

                @Override
                public void b() {
                    y2.a(this);
                }

                @Override
                public void b(int repeatMode) {
                    y2.b(this, repeatMode);
                }

                @Override
                public void b(final t2 error) {
                    y2.b(this, error);
                }

                @Override
                @Deprecated
                public void b(boolean shuffleModeEnabled) {
                    x2.b(this, shuffleModeEnabled);
                }

                @Override
                public void b(boolean playWhenReady, int playbackState) {
                    y2.a(this, playWhenReady, playbackState);
                }

                @Override
                @Deprecated
                public void c(int state) {
                    x2.b(this, state);
                }

                @Override
                public void c(boolean enabled) {
                    y2.a(this, enabled);
                }

                @Override
                public void d(int state) {
                    y2.a(this, state);
                }

                @Override
                public void d(boolean enabled) {
                    y2.c(this, enabled);
                }

                @Override
                public void e(boolean enabled) {
                    y2.b(this, enabled);
                }
            });
        }

        public void resetFrameFlag() {
            frameAvailable = false;
        }

        public void updateFrame() {
            // If updateTexImage throws, transformMatrix keeps its previous value; the exception is
            // not reported.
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

            // The texture is deleted last, after the Surface and SurfaceTexture that use it are
            // released.
            int[] args = new int[]{textureId};
            GLES20.glDeleteTextures(1, args, 0);
        }
    }
}
