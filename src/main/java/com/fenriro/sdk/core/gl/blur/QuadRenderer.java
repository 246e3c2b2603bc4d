package com.fenriro.sdk.core.gl.blur;

/**
 * Draws the first texture of a decoded frame onto a full-screen quad. A GL context must be
 * current for construction, drawing and release.
 */
public class QuadRenderer extends GlDrawer implements Drawer {

    public QuadRenderer() {
        super(false);
    }

    @Override
    public void draw(int colorFormat, boolean flip, int[] textures, float[] mvpMatrix, float[] texMatrix) {
        draw(flip, textures[0], mvpMatrix, texMatrix);
    }
}
