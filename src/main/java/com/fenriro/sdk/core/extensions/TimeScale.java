/*
 * Computes a percentage of a total through one shared instance; 25 percent of 400 gives 100.
 */
package com.fenriro.sdk.core.extensions;

public final class TimeScale {

    private TimeScale() {}

    public static final TimeScale INSTANCE = new TimeScale();

    public final float percentOf(float percent, long total) {
        return percent * total / 100;
    }
}
