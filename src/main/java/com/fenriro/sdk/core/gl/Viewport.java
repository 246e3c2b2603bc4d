package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

/**
 * A rectangle of the output surface that drawing goes to, in pixels from the bottom-left corner.
 */
public final class Viewport {
    private int x;
    private int y;
    private int width;
    private int height;

    public Viewport(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public Viewport(int width, int height) {
        this(0, 0, width, height);
    }

    public Viewport(Size size) {
        this(0, 0, size.getWidth(), size.getHeight());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Makes this rectangle the GL viewport. */
    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }

    /** Binds the default framebuffer and draws into this rectangle. */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        apply();
    }

    /** Content of contentWidth x contentHeight fills the view and is cut at the longer side, centred. */
    public static void cropViewport(Viewport viewport, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float scale = Math.max(viewWidth / (float) contentWidth, viewHeight / (float) contentHeight);
        center(viewport, viewWidth, viewHeight, Math.round(contentWidth * scale), Math.round(contentHeight * scale));
    }

    /** Content of contentWidth x contentHeight fits whole inside the view, centred. */
    public static void fitViewport(Viewport viewport, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float scale = Math.min(viewWidth / (float) contentWidth, viewHeight / (float) contentHeight);
        center(viewport, viewWidth, viewHeight, Math.round(contentWidth * scale), Math.round(contentHeight * scale));
    }

    /** The camera preview fills the window: same as {@link #cropViewport}. */
    public static void update(Viewport viewport, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        cropViewport(viewport, viewWidth, viewHeight, contentWidth, contentHeight);
    }

    private static void center(Viewport viewport, int viewWidth, int viewHeight, int width, int height) {
        viewport.set((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
    }
}
