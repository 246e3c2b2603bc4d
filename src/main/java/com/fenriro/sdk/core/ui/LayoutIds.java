package com.fenriro.sdk.core.ui;

import androidx.annotation.LayoutRes;

/**
 * R.layout values of this package under the names the code reads them by.
 */
public final class LayoutIds {
    @LayoutRes
    public static final int layout_wait_dialog = R.layout.layout_wait_dialog;
    @LayoutRes
    public static final int view_checkable_effect = R.layout.view_checkable_effect;
    @LayoutRes
    public static final int view_control = R.layout.view_control;
    @LayoutRes
    public static final int view_editor_search = R.layout.view_editor_search;

    private LayoutIds() {
    }
}
