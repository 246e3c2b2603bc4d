/*
 * Creates and holds a GL framebuffer object whose colour attachment 0 is a newly allocated 2D
 * texture, optionally with a 16-bit depth renderbuffer, or wraps an existing framebuffer id with
 * its bind target. Every factory method ends in the private constructor: the byte variants with
 * RGBA and UNSIGNED_BYTE storage, the float variant with RGBA16F and HALF_FLOAT. Construction and
 * release issue GL calls, so a GL context must be current on the calling thread. The constructor
 * leaves the texture, renderbuffer and framebuffer bindings at 0.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Size;

import com.fenriro.sdk.core.media2.Releasable;

/**
 * A GL framebuffer object bound to the given target (GL_FRAMEBUFFER, GL_DRAW_FRAMEBUFFER); id 0 is
 * the default framebuffer. The ones made here own one 2D colour texture (and, when asked for, a
 * depth renderbuffer).
 */
public class Framebuffer implements Releasable {

    private final int target;
    private final int framebufferId;
    private final int textureId;
    private final int depthBufferId;
    private final int width;
    private final int height;

    /**
     * Wraps an existing framebuffer without owning anything. Texture, depth buffer and size stay
     * 0, so release() deletes nothing for it.
     */
    public Framebuffer(int target, int id) {
        this.target = target;
        this.framebufferId = id;
        this.textureId = 0;
        this.depthBufferId = 0;
        this.width = 0;
        this.height = 0;
    }

    private Framebuffer(int width, int height, int internalFormat, int format, int type, boolean withDepth) {
        this.target = GLES20.GL_FRAMEBUFFER;
        this.width = width;
        this.height = height;
        // One scratch array serves each glGen call; each id is copied out before the next call
        // overwrites it.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data allocates width by height storage without uploading pixels, so the content is
        // undefined until something renders into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null);
        // Linear filtering with no mipmaps and CLAMP_TO_EDGE wrapping keep the texture complete at
        // any size, including non-power-of-two sizes on GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        if (withDepth) {
            GLES20.glGenRenderbuffers(1, ids, 0);
            depthBufferId = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferId);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        } else {
            depthBufferId = 0;
        }
        // Binding 0 restores the default framebuffer, so creating one does not redirect later
        // drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static Framebuffer create(int width, int height, boolean withDepth) {
        return new Framebuffer(width, height, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, withDepth);
    }

    public static Framebuffer create(int width, int height) {
        return create(width, height, false);
    }

    public static Framebuffer create(Size size) {
        return create(size.getWidth(), size.getHeight(), false);
    }

    public static Framebuffer prepareFrameBuffer(int width, int height, boolean withDepth) {
        return create(width, height, withDepth);
    }

    public static Framebuffer prepareFrameBuffer(int width, int height) {
        return create(width, height, false);
    }

    public static Framebuffer prepareFrameBufferByte(int width, int height) {
        return create(width, height, false);
    }

    /** Half-float RGBA colour texture, for values outside 0..1. */
    public static Framebuffer prepareFrameBufferFloat(int width, int height) {
        // The GLES30 format and type constants need an OpenGL ES 3.0 context.
        return new Framebuffer(width, height, GLES30.GL_RGBA16F, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, false);
    }

    public int getTarget() {
        return target;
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

    public void release() {
        // A textureId of 0 means a wrapped framebuffer that this object does not own, so nothing
        // is deleted.
        if (textureId == 0) {
            return;
        }
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        if (depthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
        }
    }
}
