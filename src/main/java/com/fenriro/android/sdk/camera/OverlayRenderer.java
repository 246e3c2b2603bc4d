/*
 * Composes several Recorder sources into one GL frame. Each source gets a SourceState holding its
 * latest frame info, a quad in pixel coordinates and an optional alpha-mask texture built from a
 * shape. With the DEFAULT scene, draw shows the CAMERA source alone; otherwise it pulls a frame
 * from every source, rebuilds quads and masks when a frame size changes, and draws the sources in
 * scene order with blending. setSources must run before setScene, draw or getOutputItems, since a
 * scene naming a missing source type throws.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.Shape;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioSink;
import com.fenriro.sdk.core.encoding.AudioSource;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.gl.blur.TextureDrawerSet;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.Recorder;
import com.fenriro.sdk.core.pip.params.PiPParam;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData;
import com.fenriro.sdk.core.pip.params.RecorderType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OverlayRenderer implements Releasable {

    /**
     * Four corners of the full clip-space quad as x, y, z: 12 floats, in the same corner order
     * that writeVertices uses.
     */
    private static final float[] QUAD_COORDS =
            new float[] {
                    -1.0f, -1.0f, 0.0f,
                    1.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f
            };

    private final Size size;
    /**
     * Filled in the constructor; it maps pixel coordinates of the output size to clip space.
     */
    private final float[] projectionMatrix = new float[16];
    private final List<SourceState> sources = new ArrayList<>();
    private PiPParamsComposition scene = PiPParamsComposition.DEFAULT;
    private final TextureDrawerSet quadRenderer;

    /**
     * Linear search that returns the first match, so a duplicate type is shadowed; a missing type
     * throws instead of returning null.
     */
    private SourceState findSource(RecorderType type) {
        for (SourceState source : sources) {
            if (source.source.getType() == type) {
                return source;
            }
        }
        throw new RuntimeException(" Source not found ");
    }

    private static class SourceState {
        private final Recorder source;
        private PictureInPictureDrawData frameInfo;
        /**
         * Set when the frame size changes or the layout gives no draw data, and cleared by
         * reapplyIfDirty before it re-runs the layout.
         */
        private boolean dirty;
        /**
         * 0 means no mask texture; uploadShapeTexture creates it lazily and resets it to 0 on
         * delete.
         */
        private int textureId;
        private final FloatBuffer vertexBuffer;

        public SourceState(Recorder source) {
            this.source = source;

            // 4 bytes times 12 floats; a direct buffer in native order as GL vertex arrays need.
            vertexBuffer =
                    ByteBuffer.allocateDirect(4 * 12)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            vertexBuffer.put(QUAD_COORDS).rewind();
        }

        /**
         * Marks the state dirty when either frame is null or the width or height differs; 1280x720
         * followed by 1280x720 stays clean.
         */
        public void updateFrameInfo(PictureInPictureDrawData frameInfo) {
            if (frameInfo == null
                    || this.frameInfo == null
                    || frameInfo.getWidth() != this.frameInfo.getWidth()
                    || frameInfo.getHeight() != this.frameInfo.getHeight()) {
                dirty = true;
            }
            this.frameInfo = frameInfo;
        }
    }

    public OverlayRenderer(Size size) {
        this.size = size;

        quadRenderer = new TextureDrawerSet();
        // Left 0, right width, bottom 0, top height; with width 1080, x = 540 lands at clip x 0.
        Matrix.orthoM(
                projectionMatrix,
                0,
                0.0f,
                size.getWidth(),
                0.0f,
                size.getHeight(),
                -1.0f,
                1.0f
        );
    }

    /**
     * Rasterizes the layout shape into a one-byte mask and uploads it as a luminance texture. A
     * missing shape or rect, or an empty rect, deletes any existing texture instead.
     */
    private static void uploadShapeTexture(
            SourceState state,
            PiPParamsSourceDrawData data
    ) {
        Rect rect = null;
        Shape shape = null;
        if (data != null) {
            rect = data.getRect();
            shape = data.getShape();
        }
        if (rect == null || shape == null || rect.width() <= 0 || rect.height() <= 0) {
            if (state.textureId > 0) {
                GlUtils.deleteTextures(state.textureId);
                state.textureId = 0;
            }
            return;
        }
        // Rounds to the nearest nonzero multiple of 4 so each row of 1-byte pixels matches GL's default
        // unpack alignment of 4 with no padding; for example 101 → 100, 102 → 104.
        int width = rect.width() % 4 == 0 ? rect.width() : Math.max(4, Math.round(rect.width() / 4.0f) * 4);
        // Same rounding for the height; a 1-pixel height gives 0 after rounding and then the floor
        // of 4.
        int height = rect.height() % 4 == 0 ? rect.height() : Math.max(4, Math.round(rect.height() / 4.0f) * 4);
        // ALPHA_8 stores one byte per pixel, matching the width times height buffer below.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The shape is sized to the rounded texture size, not the exact rect, so it fills the
        // whole texture.
        shape.resize(width, height);
        shape.draw(canvas, paint);
        final ByteBuffer data1 = ByteBuffer.allocateDirect(width * height);
        bitmap.copyPixelsToBuffer(data1);
        bitmap.recycle();
        // Created once and reused, so later uploads replace its contents.
        if (state.textureId == 0) {
            state.textureId = GlUtils.createTexture2D();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, state.textureId);
        // Each byte becomes the luminance of one texel, so the mask is the shape's coverage.
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                width,
                height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                data1.rewind()
        );
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Writes the rect's pixel corners in the QUAD_COORDS order: left-bottom, right-bottom,
     * left-top, right-top, each with z 0. Without data every coordinate is 0, so the quad has no
     * area. The final rewind lets the buffer be read from its start.
     */
    private void writeVertices(FloatBuffer buffer, PiPParamsSourceDrawData data) {
        if (data != null) {
            Rect r = data.getRect();

            buffer.rewind();
            buffer.put(r.left);
            buffer.put(r.bottom);
            buffer.put(0f);

            buffer.put(r.right);
            buffer.put(r.bottom);
            buffer.put(0f);

            buffer.put(r.left);
            buffer.put(r.top);
            buffer.put(0f);

            buffer.put(r.right);
            buffer.put(r.top);
            buffer.put(0f);
        } else {
            buffer.rewind();
            for (int i = 0; i < 12; i++) {
                buffer.put(0f);
            }
        }
        buffer.rewind();
    }

    private void applyScene(PiPParamsComposition scene) {
        // Only the first min(sources, params) params are laid out; with three params and two
        // sources the third keeps its old geometry.
        int count = Math.min(sources.size(), scene.getParams().size());

        for (int i = 0; i < count; i++) {
            PiPParam param = scene.getParams().get(i);
            SourceState state = findSource(param.getType());
            PiPParamsSourceDrawData data = null;
            PictureInPictureDrawData frameInfo = state.frameInfo;
            if (frameInfo != null) {
                // Draw data is computed from the output size and this source's frame size; a
                // source with no frame yet gets none.
                Size frameSize = new Size(frameInfo.getWidth(), frameInfo.getHeight());
                data = (PiPParamsSourceDrawData) param.getDrawData().invoke(
                        size,
                        frameSize
                );
            }
            if (data == null) {
                // Without draw data the state stays dirty so the layout is retried on the next
                // draw, while its mask is deleted and its quad zeroed.
                state.dirty = true;
            }
            uploadShapeTexture(state, data);
            writeVertices(state.vertexBuffer, data);
        }
    }

    private void reapplyIfDirty() {
        boolean dirty = false;
        // Every flag is cleared before applyScene runs, so states that applyScene marks again stay
        // dirty for the next frame.
        for (SourceState source : sources) {
            if (source.dirty) {
                dirty = true;
            }
            source.dirty = false;
        }
        if (dirty) {
            applyScene(scene);
        }
    }

    public void advance(long timestamp) {
        for (SourceState source : sources) {
            source.source.seekTo(timestamp);
        }
    }

    public void processFrame(AudioSink audioSink, long timestamp) {
        for (SourceState source : sources) {
            source.source.start(audioSink, timestamp);
        }
    }

    public void setScene(PiPParamsComposition scene) {
        this.scene = scene;
        // Applied at once using the frame info saved by the last draw; sources with no frame yet
        // are marked dirty.
        applyScene(scene);
    }

    public void setSources(Recorder... recorders) {
        // New states start with no frame info, no mask texture and clean flags.
        sources.clear();
        for (Recorder source : recorders) {
            sources.add(new SourceState(source));
        }
    }

    public final List<AudioSource> getOutputItems() {
        List<AudioSource> list = new ArrayList<>();

        // Uses the same count as applyScene; sources whose output is null are skipped.
        int count = Math.min(sources.size(), scene.getParams().size());
        for (int i = 0; i < count; i++) {
            PiPParam param = scene.getParams().get(i);
            SourceState state = findSource(param.getType());
            AudioSource output = state.source.getOutput();
            if (output != null) {
                list.add(output);
            }
        }
        return list;
    }

    public void pause() {
        quadRenderer.init();
        for (SourceState source : sources) {
            source.source.flush();
        }
    }

    public void draw(long timestamp) {
        if (scene.equals(PiPParamsComposition.DEFAULT)) {
            // The DEFAULT scene draws only the camera source, full-screen, with its mask texture
            // and no texture matrix.
            SourceState source = findSource(RecorderType.CAMERA);
            Objects.requireNonNull(source);

            source.source.getSegment(timestamp);

            PictureInPictureDrawData frameInfo = source.source.getSegment(timestamp);
            Objects.requireNonNull(frameInfo);

            quadRenderer.drawTexture(
                    frameInfo.isTextureExternal(),
                    false,
                    frameInfo.getTextureId(),
                    source.textureId,
                    null
            );
        } else {
            // Frames are pulled from every source, including ones the scene doesn't draw.
            for (SourceState source : sources) {
                PictureInPictureDrawData frameInfo = source.source.getSegment(timestamp);
                source.updateFrameInfo(frameInfo);
            }

            // Geometry and masks are rebuilt before drawing, so a frame whose size changed is
            // drawn with the new layout.
            reapplyIfDirty();

            // ignore depth test and depth writes
            GlUtils.enableAlphaBlending();
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            // Sources are drawn in scene order with depth testing off, so each later param draws
            // over earlier ones.
            for (int i = 0; i < scene.getParams()
                    .size(); i++) {
                PiPParam param = scene.getParams().get(i);
                SourceState state = findSource(param.getType());
                // A source without a frame is skipped for this draw.
                if (state.frameInfo != null) {
                    quadRenderer.drawBuffer(
                            state.vertexBuffer,
                            projectionMatrix,
                            state.frameInfo.getTextureMatrix(),
                            state.frameInfo.isTextureExternal(),
                            state.frameInfo.isFlipVertical(),
                            state.frameInfo.getTextureId(),
                            state.textureId
                    );
                }
            }
            // Blending is switched off again after the composed sources are drawn.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void release() {
        quadRenderer.release();
        // Each recorder is released and its mask texture deleted; the list is then emptied.
        for (SourceState source : sources) {
            source.source.release();
            GlUtils.deleteTextures(source.textureId);
        }
        sources.clear();
    }

    public void stop() {
        for (SourceState source : sources) {
            source.source.stop();
        }
    }
}
