/*
 * Renders a still Bitmap on the shared quad. The bitmap is loaded into a GL texture once, at
 * construction, and bound to unit 0 on every draw.
 */
package com.fenriro.sdk.effects.media;

import android.graphics.Bitmap;
import android.util.Size;

import com.fenriro.sdk.core.gl.GlUtils;

import static android.opengl.GLES20.glDeleteTextures;

public class BitmapRenderer extends AbstractQuadRenderer {
    private final int textureId;

    public BitmapRenderer(final Bitmap source, Size size) {
        super(size);
        textureId = GlUtils.loadTexture(source);
        GlUtils.checkGlError(" Load " + this);
    }

    @Override
    protected void applyParams(int textureLocation, float effectTime, float effectProgress) {
        GlUtils.bindTextureUnit(0, textureLocation, textureId, false);
    }

    @Override
    public void release() {
        // The parent frees the program and buffer first. The texture is deleted here because only
        // this class holds its id.
        super.release();
        int[] textures = new int[]{textureId};
        glDeleteTextures(textures.length, textures, 0);
    }
}
