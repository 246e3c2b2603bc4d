/*
 * Draws a decoded frame's textures with one of two drawers, chosen for each frame by its color
 * format. Format 1 goes to the drawer picked at construction, and any other format goes to an
 * external OES drawer. release frees both drawers.
 */
package com.fenriro.sdk.effect.render;

import com.fenriro.sdk.core.gl.blur.Drawer;
import com.fenriro.sdk.core.gl.blur.QuadRenderer;
import com.fenriro.sdk.core.gl.blur.OesDrawer;
import com.fenriro.sdk.core.gl.blur.PlanarDrawer;
import com.fenriro.sdk.core.media2.Releasable;
import com.fenriro.sdk.ve.media.DecodeParams;

public class DualRenderer implements Releasable {

    private final Drawer renderer;
    private final Drawer oesRenderer = new OesDrawer(false);

    public DualRenderer() {
        this(false);
    }

    /**
     * True selects PlanarDrawer and false selects QuadRenderer; the OES drawer is created either
     * way by its field initializer.
     */
    public DualRenderer(boolean useEosShaderLogic) {
        if ( useEosShaderLogic ) {
            renderer = new PlanarDrawer(false);
        } else {
            renderer = new QuadRenderer();
        }
    }

    public void render(DecodeParams params, int[] tex) {
        if ( params.getColorFormat() == 0x1 ) {
            renderer.draw(params.getColorFormat(), false, tex, params.getProjectionMatrix(), params.getTransformMatrix());
        } else {
            // The second argument tells the drawer which path is in use: false for format 1, true
            // for the OES drawer.
            oesRenderer.draw(params.getColorFormat(), true, tex, params.getProjectionMatrix(), params.getTransformMatrix());
        }
    }

    @Override
    public void release() {
        oesRenderer.release();
        renderer.release();
    }
}
