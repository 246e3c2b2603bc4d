package com.fenriro.sdk.effects.music;

/**
 * Position and duration arguments are in milliseconds.
 */
public interface PlaybackController {
    void play();

    void setVolume(int volume);

    /**
     * Takes a position in milliseconds, the same unit as setDuration.
     */
    void seekTo(long positionMs);

    void pause();

    void setDuration(long durationMs);

    void release();
}
