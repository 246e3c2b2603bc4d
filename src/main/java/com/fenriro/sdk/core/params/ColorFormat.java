/*
 * Names five pixel channel orders: two without alpha, two with alpha last, and one with alpha
 * first.
 */
package com.fenriro.sdk.core.params;

public enum ColorFormat {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
