/*
 * Two named scaling choices: CENTER_INSIDE and FIT_SCREEN_HEIGHT.
 */
package com.fenriro.sdk.player;

public enum ScaleMode {
    CENTER_INSIDE,
    FIT_SCREEN_HEIGHT
}
