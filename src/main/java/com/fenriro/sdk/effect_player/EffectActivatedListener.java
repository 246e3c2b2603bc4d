package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Told by the effect manager when an effect is fully loaded and active.
 */
@Keep
public interface EffectActivatedListener {
    void onEffectActivated(@NonNull String url);
}
