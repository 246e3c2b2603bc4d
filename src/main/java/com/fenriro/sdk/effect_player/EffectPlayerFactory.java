/*
 * Creates an EffectPlayer from a configuration by delegating to EffectPlayer.CppProxy.create; the
 * result may be null.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EffectPlayerFactory {
    @Nullable
    public static EffectPlayer createEffectPlayer(@NonNull EffectPlayerConfiguration configuration) {
        return EffectPlayer.CppProxy.create(configuration);
    }
}
