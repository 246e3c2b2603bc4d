/*
 * Enumerates three scaling options: inside, balanced and outside.
 */
package com.fenriro.sdk.decode;

public enum ScaleMode {
    SCALE_INSIDE,

    SCALE_BALANCED,

    SCALE_OUTSIDE
}
