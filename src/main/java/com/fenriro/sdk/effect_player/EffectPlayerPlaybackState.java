package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/**
 * What getPlaybackState reports after playbackPlay, playbackPause and playbackStop.
 */
@Keep
public enum EffectPlayerPlaybackState {
    PLAYING,
    PAUSED,
    STOPPED
}
