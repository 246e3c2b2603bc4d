package com.fenriro.sdk.effects.music;

/**
 * Position arguments are timeline positions in milliseconds.
 */
public interface PlaybackController {
    /** Rewinds to the start of the track, paused. */
    void restart();

    /** Starts or stops the track as the timeline position enters or leaves its range. */
    void setRepeatMode(int position);

    /**
     * Takes a timeline position in milliseconds, the same unit as setPosition.
     */
    void seek(long positionMs);

    void pause();

    /** The video started playing at this timeline position. */
    void setPosition(long positionMs);

    void release();
}
