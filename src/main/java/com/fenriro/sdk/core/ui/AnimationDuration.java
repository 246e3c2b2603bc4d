package com.fenriro.sdk.core.ui;

/**
 * Animation durations.
 */
public enum AnimationDuration {
    /**
     * Values are in milliseconds: NONE yields 0 and LONG yields 1000.
     */
    NONE(0),
    SHORT(200),
    NORMAL(500),
    LONG(1000);

    private final int milliseconds;

    AnimationDuration(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    /**
     * Gets animation duration in milliseconds.
     * @return the duration in milliseconds.
     */
    public final int getMilliseconds() {
        return milliseconds;
    }
}
