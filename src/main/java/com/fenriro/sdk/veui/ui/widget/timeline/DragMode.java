package com.fenriro.sdk.veui.ui.widget.timeline;

/**
 * Kind of timeline gesture: moving an effect, moving video, or scaling.
 */
public enum DragMode {
    EFFECT_DRAG,
    VIDEO_DRAG,
    SCALE
}
