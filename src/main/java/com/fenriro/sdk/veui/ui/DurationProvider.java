package com.fenriro.sdk.veui.ui;

/**
 * Provides a duration.
 */
public interface DurationProvider {

    /**
     *
     * @return duration
     */
    long getDuration();
}
