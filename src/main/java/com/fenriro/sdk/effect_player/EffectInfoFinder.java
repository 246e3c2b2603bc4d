/*
 * Looks up an effect by name through EffectManager.CppProxy.getEffectInfo and returns its result
 * unchanged, which may be null.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EffectInfoFinder {
    @Nullable
    public static EffectInfo findEffectInfo(@NonNull String effectName) {
        return EffectManager.CppProxy.getEffectInfo(effectName);
    }
}
