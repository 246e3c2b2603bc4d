package com.fenriro.sdk.veui.ui.widget;

import com.fenriro.sdk.core.effect.Effect2;

/**
 * Callbacks for the start, progress and end of dragging an effect.
 */
public interface TimelineDragListener {
    void onDragStarted(Effect2 effect);
    void onDragUpdated(Effect2 effect);
    void onDragFinished(Effect2 effect);
}
