package com.fenriro.sdk.veui.ui.widget.timeline;

/**
 * Whether the timeline allows one selected item or several at once.
 */
public enum SelectionMode {
    SINGLE,
    MULTI
}
