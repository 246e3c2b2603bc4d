package com.fenriro.sdk.core;

/**
 * Interface for simple checking if component is in the ready state.
 */
public interface ReadyCheck {
    /**
     * Implementations define what ready means; callers poll, nothing notifies them.
     */
    boolean isReady();
}
