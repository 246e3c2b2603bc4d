package com.fenriro.sdk.scene;

import androidx.annotation.Keep;

/**
 * Type of the native effect engine's Java interface (djinni), written from its use here: the code
 * names it only as a parameter or result type.
 */
@Keep
public enum AnimationMode {
}
