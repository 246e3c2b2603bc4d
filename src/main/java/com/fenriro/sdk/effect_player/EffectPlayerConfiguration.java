package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/**
 * Size of the frames that a new effect player draws its effects for.
 */
@Keep
public final class EffectPlayerConfiguration {
    final int fxWidth;

    final int fxHeight;

    public EffectPlayerConfiguration(int fxWidth, int fxHeight) {
        this.fxWidth = fxWidth;
        this.fxHeight = fxHeight;
    }

    public int getFxWidth() {
        return fxWidth;
    }

    public int getFxHeight() {
        return fxHeight;
    }

    @Override
    public String toString() {
        return "EffectPlayerConfiguration{fxWidth=" + fxWidth + ",fxHeight=" + fxHeight + "}";
    }
}
