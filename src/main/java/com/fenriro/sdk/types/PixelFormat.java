package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/**
 * Channel order of the pixels that the effect player hands back.
 */
@Keep
public enum PixelFormat {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
