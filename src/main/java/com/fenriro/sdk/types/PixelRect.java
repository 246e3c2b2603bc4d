/*
 * Stores x, y, w and h, set once by the constructor and readable only within this package.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/**
 * A rectangle in pixels.
 */
@Keep
public final class PixelRect {
    final int x;

    final int y;

    final int w;

    final int h;

    public PixelRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
