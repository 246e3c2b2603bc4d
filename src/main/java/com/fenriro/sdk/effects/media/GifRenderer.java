/*
 * Plays an animated GIF file as the quad's texture. The constructor opens the GIF from the Uri's
 * path and reserves an empty RGBA texture of the GIF's size. On each draw it maps effectProgress
 * to a frame index, seeks only when that frame differs from the current one, then uploads the
 * frame into the bound texture.
 */
package com.fenriro.sdk.effects.media;

import android.net.Uri;
import android.util.Size;

import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

import static android.opengl.GLES20.*;

class GifRenderer extends AbstractQuadRenderer {
    private final int textureId;
    private final GifTexImage2D gifDrawable;

    public GifRenderer(final Uri uri, Size size) {
        super(size);
        try {
            gifDrawable = new GifTexImage2D(new InputSource.FileSource(uri.getPath()), null);
            gifDrawable.seekToFrame(0);
        } catch (Exception e) {
            // The constructor fails here, so no object is returned whose release could be called
            // later. The program and buffer the parent already created are freed on the spot
            // instead.
            super.release();
            throw new IllegalArgumentException(" Wrong uri = " + uri.toString(), e);
        }

        final int textures[] = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];
        // A texture id of 0 means glGenTextures produced no texture.
        if (textures[0] == 0) {
            //There are no textures.
            throw new IllegalArgumentException(" Wrong Texture ID");
        }

        // Create 2D OpenGL texture.
        glBindTexture(GL_TEXTURE_2D, textures[0]);

        // Set texture parameters.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Null data only reserves storage of the GIF's width and height. Pixels arrive on each
        // draw through glTexSubImage2D.
        glTexImage2D(
                GL_TEXTURE_2D, 0, GL_RGBA, gifDrawable.getWidth(), gifDrawable.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        glBindTexture(GL_TEXTURE_2D, 0);
    }

    private int frameIndexAt(float time) {
        // Scales the value to milliseconds and wraps it modulo duration + 1, so playback loops and
        // a duration of 0 still gives a valid modulus. For example, with four 100 ms frames, a
        // value of 0.25 gives 250 % 401 = 250. The frame sums run 100, 200, 300, and the loop
        // stops at i = 2, when 300 >= 250.
        int index = Math.round(time * 1000) % (gifDrawable.getDuration() + 1);
        long lengthSum = 0;

        int i;
        // Stops one short of the frame count, so the result is at most count - 1, and 0 when the
        // count is 1 or less.
        for (i = 0; i < gifDrawable.getNumberOfFrames() - 1; i++) {
            lengthSum += gifDrawable.getFrameDuration(i);
            if (lengthSum >= index) {
                break;
            }
        }

        return i;
    }

    @Override
    protected void applyParams(int textureLocation, float effectTime, float effectProgress) {
        // Binding comes first because glTexSubImage2D below writes into whatever texture is bound
        // to GL_TEXTURE_2D.
        com.fenriro.sdk.core.gl.GlUtils.bindTextureUnit(0, textureLocation, textureId, false);
        final int gifTargetFrame = frameIndexAt(effectProgress);

        // Seeking only on a change avoids decoding the same frame again on every draw.
        if (gifDrawable.getCurrentFrameIndex() != gifTargetFrame) {
            gifDrawable.seekToFrame(gifTargetFrame);
        }
        gifDrawable.glTexSubImage2D(GL_TEXTURE_2D, 0);
    }

    @Override
    public void release() {
        super.release();
        int[] textures = new int[]{textureId};
        glDeleteTextures(textures.length, textures, 0);
        // Frees the GIF decoder after the GL objects are deleted.
        gifDrawable.recycle();
    }
}
