package com.fenriro.sdk.neuro_beauty;

import androidx.annotation.Keep;

/**
 * Type of the native effect engine's Java interface (djinni), written from its use here: the code
 * names it only as a parameter or result type.
 */
@Keep
public final class NeuroBeautyOutput {
}
