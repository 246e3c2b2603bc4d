/*
 * Lists the five camera modes, from normal to text on mask.
 */
package com.fenriro.sdk.camera.viewmodel;

public enum CameraMode {
    NORMAL,
    TOGGLE_MASKS,
    TOGGLE_COLOR_EFFECTS,
    SPEED_OPTIONS_OPEN,
    TEXT_ON_MASK
}
