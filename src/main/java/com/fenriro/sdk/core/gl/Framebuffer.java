package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

import com.fenriro.sdk.core.media2.Releasable;

/**
 * A framebuffer object with one RGBA texture as its colour attachment.
 */
public class Framebuffer implements Releasable {
    private final int framebufferId;
    private final int textureId;
    private final int width;
    private final int height;

    private Framebuffer(int framebufferId, int textureId, int width, int height) {
        this.framebufferId = framebufferId;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    /**
     * Needs a current GL context. The previous framebuffer binding is restored.
     */
    public static Framebuffer create(int width, int height) {
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        final int texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        final int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        final int framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GlUtils.checkGlError("Framebuffer.create");
        return new Framebuffer(framebuffer, texture, width, height);
    }

    public static Framebuffer create(Size size) {
        return create(size.getWidth(), size.getHeight());
    }

    public int getId() {
        return framebufferId;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getTexture() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
