/*
 * Renders one frame of a video, with the visual effect stack applied, into an Android Bitmap.
 * extractFrame builds a private EGL context and an offscreen surface of the output size, makes the
 * surface current, then constructs an extractor that creates the effects drawer and the decoder
 * source with its callbacks on that context. decodeFrameAt stores the target in seekTime, seeks to
 * the preceding sync frame and plays. The frame callback skips frames until one is near the
 * target, draws it, reads the pixels back into resultBitmap and pauses the player. Any failure
 * yields null.
 */
package com.fenriro.sdk.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.ParcelUuid;
import android.util.Size;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.config.VideoDrawParams;
import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.extensions.TimeUnits;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.EglSurface;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.media.PickerSource;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.params.ExecutionMode;
import com.fenriro.sdk.editor.info.TimeBundle;
import com.fenriro.sdk.editor.info.VideoRecordRange;
import com.fenriro.sdk.effect.index.ItemIndex;
import com.fenriro.sdk.effects.drawer.GLEffectsDrawer;
import com.fenriro.sdk.effects.drawer.MaskRendererFactory;
import com.fenriro.sdk.effects.timeline.EffectStacks;
import com.fenriro.sdk.ve.media.CallbackRenderTarget;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.MediaSourceFactory;
import com.fenriro.sdk.ve.media.PlaybackController;
import com.fenriro.sdk.ve.media.VideoSource;
import com.fenriro.sdk.ve.media.YuvTextureUploader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@WorkerThread
public class BitmapFrameExtractor implements Releasable {
    /**
     * One frame period at 30 fps in nanoseconds: 1,000,000,000 / 30 = 33,333,333 after integer
     * division.
     */
    private static final long FRAME_INTERVAL = TimeUnit.SECONDS.toNanos(1) / 30;

    /**
     * Three texture names that YuvTextureUploader allocates and fills; they are recreated for each
     * new set of decode parameters and deleted in release.
     */
    private final int[] textures = new int[3];

    private final Size size;

    private final GLEffectsDrawer renderer;

    private final VideoSource player;

    /**
     * Target time in nanoseconds, written by decodeFrameAt before play() and read by the frame
     * callback.
     */
    private long seekTime;

    /**
     * Frame captured by the callback; stays null if playback finishes with no frame passing the
     * time test, so extractFrame returns null.
     */
    private Bitmap resultBitmap;

    /**
     * Every GL call below needs the offscreen surface current, so it is made current before the
     * extractor is built, and the render state is set once for the whole extraction. Any exception
     * is printed and turned into a null result.
     */
    @MainThread
    @Nullable
    public static Bitmap extractFrame(@NonNull Context context,
                                      @NonNull MaskRendererFactory maskRendererFactory,
                                      @NonNull MediaSourceFactory mediaSourceFactory,
                                      @NonNull Uri uri,
                                      @NonNull EffectStacks effectStacks,
                                      long timeMillis,
                                      @NonNull Size outputSize,
                                      @NonNull VideoDrawParams drawParams) {
        final EglCore eglCore = new EglCore(null, 2);
        final OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, outputSize.getWidth(), outputSize.getHeight());
        // Make context current
        offscreenSurface.makeCurrent();
        // Disable culling
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Disable depth buffer
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Disable blending
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GlUtils.enableAlphaBlending();

        // The extractor is released in the inner finally while the context is still current,
        // because releasing the renderer and deleting textures are GL calls; the outer finally
        // then detaches the context and destroys the surface before the core.
        try {
            BitmapFrameExtractor bitmapFrameExtractor = new BitmapFrameExtractor(context, maskRendererFactory, mediaSourceFactory, uri, effectStacks, offscreenSurface, outputSize, drawParams);
            try {
                // For example, 1500 ms becomes 1,500,000,000 ns, the unit that seekTime and the
                // callback compare in.
                return bitmapFrameExtractor.decodeFrameAt(TimeUnits.millisToNanos(timeMillis));
            } finally {
                bitmapFrameExtractor.release();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            eglCore.makeNothingCurrent();
            offscreenSurface.release();
            eglCore.release();
        }
    }

    /**
     * Must run with the GL context current, because it checks GL errors, creates the effects
     * drawer and sets up callbacks that touch textures and framebuffers.
     */
    private BitmapFrameExtractor(@NonNull Context context,
                                 @NonNull MaskRendererFactory maskRendererFactory,
                                 @NonNull MediaSourceFactory mediaSourceFactory,
                                 @NonNull Uri uri,
                                 @NonNull EffectStacks effectStacks,
                                 @NonNull EglSurface renderSurface,
                                 @NonNull Size outputImageSize,
                                 @NonNull VideoDrawParams drawParams) {
        this.size = outputImageSize;

        GlUtils.checkGlError("Prepare GL in Export Thread");
        final ItemIndex itemIndex = new ItemIndex();

        this.renderer = GLEffectsDrawer.create(
                maskRendererFactory,
                ExecutionMode.SYNCHRONOUS,
                itemIndex,
                effectStacks.getVisualStack(),
                size.getWidth(),
                size.getHeight(),
                true
        );

        final VideoSource.FormatProvider formatProvider = new VideoSource.FormatProvider() {
            @NonNull
            @Override
            public FormatDrawParams getFormatDrawParams() {
                return new FormatDrawParams(drawParams, size);
            }

            @Override
            public void applyDecodeParams(@NonNull DecodeParams decodeParams) {
                // delete textures before (potentially) changing resolution
                GLES30.glDeleteTextures(textures.length, textures, 0);
                GlUtils.createTextures(textures);
                YuvTextureUploader.allocateTextures(decodeParams, textures);
            }
        };

        final CallbackRenderTarget.FrameCallback frameCallback = new CallbackRenderTarget.FrameCallback() {
            @Override
            public void onFrame(@NonNull DecodeParams decodeParams,
                                int index,
                                @NonNull ByteBuffer yuv,
                                long timestampUs,
                                int flags) {
                long timestampNanos = TimeUnits.microsToNanos(timestampUs);
                // Accepts a frame at or after the target, or one less than a frame period before
                // it. Example: a target of 1,000,000,000 and a frame at 980,000,000 give a gap of
                // 20,000,000 < 33,333,333, so that frame is captured; a frame at 950,000,000 (gap
                // 50,000,000) is skipped.
                if (timestampNanos >= seekTime || Math.abs(timestampNanos - seekTime) < FRAME_INTERVAL) {
                    double presentationTimeSec = TimeUnits.nanosToSeconds(timestampNanos);
                    int presentationTimeMs = TimeUnits.nanosToMillisInt(timestampNanos);
                    Viewport viewport = new Viewport(0, 0, size.getWidth(), size.getHeight());
                    // set output fbo index
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // clean
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    // upload frame
                    YuvTextureUploader.uploadPlanes(decodeParams, textures, yuv);
                    // render
                    renderer.drawFromBuffer(
                            (float) presentationTimeSec,
                            decodeParams,
                            textures,
                            yuv,
                            new TimeBundle(0, presentationTimeMs),
                            viewport,
                            0,
                            false
                    );
                    // swap
                    renderSurface.swapBuffers();

                    // The RGBA readback needs width × height × 4 bytes, e.g. 1280 × 720 × 4 =
                    // 3,686,400.
                    ByteBuffer buffer = ByteBuffer.wrap(new byte[BitmapFrameExtractor.this.size.getWidth() * BitmapFrameExtractor.this.size.getHeight() * 4]);
                    GLES20.glReadPixels(0, 0, BitmapFrameExtractor.this.size.getWidth(), BitmapFrameExtractor.this.size.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                    Bitmap bitmap = Bitmap.createBitmap(BitmapFrameExtractor.this.size.getWidth(), BitmapFrameExtractor.this.size.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // glReadPixels returns rows bottom-up, so the copy is flipped vertically about
                    // its centre; the unflipped intermediate is then recycled.
                    Matrix matrix = new Matrix();
                    matrix.postScale(1f, -1f, BitmapFrameExtractor.this.size.getWidth() / 2, BitmapFrameExtractor.this.size.getHeight() / 2);
                    BitmapFrameExtractor.this.resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, BitmapFrameExtractor.this.size.getWidth(), BitmapFrameExtractor.this.size.getHeight(), matrix, true);
                    bitmap.recycle();

                    player.pause();
                }
                // This runs for skipped frames too, so every decoded frame index is handed back
                // whether or not it was drawn.
                player.seekToFrame(index);
            }
        };

        this.player = mediaSourceFactory.createSource(
                context,
                uri,
                new CallbackRenderTarget(frameCallback),
                formatProvider
        );
        // Describe the whole source as a single clip for the item index
        final long durationUs = player.getDurationUs();
        // The single clip runs from 0 to the full duration in milliseconds, unrotated, with the
        // caller's draw parameters.
        final long durationMs = TimeUnits.microsToMillis(durationUs);
        final VideoRecordRange recordClip = new VideoRecordRange(
                new ParcelUuid(UUID.randomUUID()),
                durationMs,
                1.0f,
                uri,
                "video/mp4",
                0L,
                durationMs,
                Rotation.ROTATION_0,
                drawParams,
                PickerSource.GALLERY
        );
        // Update effects duration
        itemIndex.setDurations(Collections.singletonList(recordClip));
    }

    /**
     * Returns the captured frame only when play() reports FINISHED. Any other state clears the
     * player and throws IOException, which extractFrame turns into null. seekTime must be set
     * before play() because the callback reads it during playback.
     */
    @WorkerThread
    @Nullable
    private Bitmap decodeFrameAt(long timestamp) throws IOException {
        seekTime = timestamp;
        player.seekTo(TimeUnits.nanosToMicros(timestamp), PlaybackController.SeekMode.PREVIOUS_SYNC);
        final PlaybackController.PlayState state = player.play();
        if (state == PlaybackController.PlayState.FINISHED) {
            player.clear();
            return resultBitmap;
        } else {
            player.clear();
            throw new IOException();
        }
    }

     /**
      * Must be called while the context that created the renderer and textures is current.
      */
     @Override
    public void release() {
        renderer.release();
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }
}
