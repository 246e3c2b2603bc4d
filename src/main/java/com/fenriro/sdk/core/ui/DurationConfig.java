/*
 * Exposes one animation duration, NORMAL, through the INSTANCE singleton; getDuration returns the
 * private static field holding it.
 */
package com.fenriro.sdk.core.ui;

public final class DurationConfig {

    private static AnimationDuration duration = AnimationDuration.NORMAL;

    public static final DurationConfig INSTANCE = new DurationConfig();

    private DurationConfig() {
    }

    /**
     * Gets the animation duration.
     *
     * @return duration value.
     */
    public final AnimationDuration getDuration() {
        return duration;
    }
}
