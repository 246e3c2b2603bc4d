/*
 * Lists five anchor positions: the four corners and the center.
 */
package com.fenriro.sdk.effect.anchor;

public enum AnchorPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER;
}
