package com.fenriro.sdk.effects;

/**
 * Implementations expose only their type, so callers branch on getType() rather than on the
 * concrete class.
 */
public interface Engine {

    /** Returns engine type. */
    PlaybackEngine getType();
}
