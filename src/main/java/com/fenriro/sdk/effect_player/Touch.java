package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/**
 * One touch point for the effect player: x and y normalized to [-1, 1], and the pointer id.
 */
@Keep
public final class Touch {
    final float x;

    final float y;

    final long id;

    public Touch(float x, float y, long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Touch{x=" + x + ",y=" + y + ",id=" + id + "}";
    }
}
