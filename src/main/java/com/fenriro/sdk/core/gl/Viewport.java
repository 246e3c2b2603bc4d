package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

/**
 * A GL viewport rectangle, applied with apply(). It starts as the full size at the origin.
 */
public class Viewport {
    private int x;
    private int y;
    private int width;
    private int height;

    public Viewport(int width, int height) {
        set(0, 0, width, height);
    }

    public Viewport(Size size) {
        this(size.getWidth(), size.getHeight());
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void apply() {
        GLES20.glViewport(x, y, width, height);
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
}
