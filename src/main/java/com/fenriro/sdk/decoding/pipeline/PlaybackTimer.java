/*
 * Contract for a timer that follows player state and seeks, and reports time elapsed since a start
 * value.
 */
package com.fenriro.sdk.decoding.pipeline;

import com.fenriro.sdk.player.PlayerState;

public interface PlaybackTimer {

    long elapsedSince(long startTime);

    void start();

    void setState(PlayerState state);

    void seekTo(int windowIndex, long positionMs);

    void stop();
}
