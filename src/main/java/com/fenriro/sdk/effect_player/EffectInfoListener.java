package com.fenriro.sdk.effect_player;

import androidx.annotation.Keep;

/**
 * Type of the native effect engine's Java interface (djinni), written from its use here: the code
 * names it only as a parameter or result type.
 */
@Keep
public interface EffectInfoListener {
}
