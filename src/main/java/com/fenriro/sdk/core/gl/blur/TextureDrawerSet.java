/*
 * Holds four drawers, plain and external GlDrawer plus plain and external BufferDrawer, and routes
 * each draw call to one of them. The choice depends on whether the source is external and whether
 * sourceTex is positive. init must run before any draw, since every drawer is null until then.
 * release frees whichever drawers exist. An identity matrix fills in for a missing transform and
 * serves as the texture matrix in drawTexture.
 */
package com.fenriro.sdk.core.gl.blur;

import android.opengl.Matrix;

import com.fenriro.sdk.core.media2.Releasable;

import java.nio.FloatBuffer;

/**
 * Used to draw textures with GL
 */

public class TextureDrawerSet implements Releasable {

    /**
     * 4x4 identity, set in the constructor and not written again in this class.
     */
    private final float[] matrix = new float[16];

    private GlDrawer drawer;
    private GlDrawer externalDrawer;

    private BufferDrawer bufferDrawer;
    private BufferDrawer externalBufferDrawer;

    public TextureDrawerSet() {
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * A positive sourceTex selects a BufferDrawer and zero or below a GlDrawer; isExternal picks
     * the external variant of either.
     */
    public void drawBuffer(FloatBuffer texBuffer, float[] transform, float[] stm, boolean isExternal, boolean mirror, int targetTex, int sourceTex) {
        if (isExternal) {
            if (sourceTex > 0) {
                externalBufferDrawer.draw(texBuffer, targetTex, sourceTex, mirror, transform, stm);
            } else {
                externalDrawer.draw(texBuffer, targetTex, mirror, transform, stm);
            }
        } else {
            if (sourceTex > 0) {
                bufferDrawer.draw(texBuffer, targetTex, sourceTex, mirror, transform, stm);
            } else {
                drawer.draw(texBuffer, targetTex, mirror, transform, stm);
            }
        }
    }

    public void drawTexture(boolean isExternal, boolean mirror, int targetTex, int sourceTex, float[] transform) {
        // A null transform falls back to the identity matrix.
        if (transform == null) transform = matrix;
        if (isExternal) {
            if (sourceTex > 0) {
                externalBufferDrawer.draw(mirror, targetTex, sourceTex, transform, matrix);
            } else {
                externalDrawer.draw(mirror, targetTex, transform, matrix);
            }
        } else {
            if (sourceTex > 0) {
                bufferDrawer.draw(mirror, targetTex, sourceTex, transform, matrix);
            } else {
                drawer.draw(mirror, targetTex, transform, matrix);
            }
        }
    }

    public void init() {
        drawer = new GlDrawer(false);
        externalDrawer = new GlDrawer(true);

        bufferDrawer = new BufferDrawer(false);
        externalBufferDrawer = new BufferDrawer(true);
    }

    @Override
    public void release() {
        if (drawer != null) drawer.release();
        if (externalDrawer != null) externalDrawer.release();

        if (bufferDrawer != null) bufferDrawer.release();
        if (externalBufferDrawer != null) externalBufferDrawer.release();
    }
}
