/*
 * Keeps one shared Rational built from 1000L and 1L. Every getInterval call returns that same
 * instance.
 */
package com.fenriro.sdk.decoding.pipeline;

import com.fenriro.sdk.core.media.Rational;

public final class DelayConfig {

    private static final Rational interval = new Rational(1000L, 1L);

    public static final Rational getInterval() {
        return interval;
    }
}
