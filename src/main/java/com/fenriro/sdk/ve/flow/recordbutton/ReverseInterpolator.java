/*
 * Maps animation progress through |input - 1|, so 0 gives 1, 0.25 gives 0.75 and 1 gives 0,
 * running an animation backwards.
 */
package com.fenriro.sdk.ve.flow.recordbutton;

import android.view.animation.Interpolator;

/**
 * Interpolates from 1.0 -> 0.0
 */
public final class ReverseInterpolator implements Interpolator {
    public static final ReverseInterpolator INSTANCE = new ReverseInterpolator();

    private ReverseInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1.0f);
    }
}
