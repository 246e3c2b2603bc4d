/*
 * Holds a pixel rectangle's origin and size. The fields are package-private with no setters, so
 * only code in this package can set them.
 */
package com.fenriro.sdk.core.params;

public final class PixelRectParams {
    int x, y;
    int width, height;

    public int getHeight()
    {
        return this.height;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }


    @Override
    public String toString() {

        return "PixelRectParams{x=" + x + ",y=" + y + ",w=" + width + ",h=" + height + "}";
    }
}
