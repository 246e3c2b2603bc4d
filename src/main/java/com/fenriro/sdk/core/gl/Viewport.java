package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

/**
 * A GL viewport rectangle.
 */
public class Viewport {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Viewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Viewport(Size size) {
        this(0, 0, size.getWidth(), size.getHeight());
    }

    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }
}
