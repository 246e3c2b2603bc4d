package com.fenriro.sdk.player;

/**
 * Playback state of the player.
 */
public enum PlayerState {
    /**
     * Constants are declared in lifecycle order, so reordering changes ordinal() and compareTo
     * results for any code that compares states.
     */
    IDLE,
    LOADING,
    PLAYING,
    FINISHED
}
