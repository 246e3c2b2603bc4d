package com.fenriro.sdk.core.ui;

/**
 * R.dimen values of this package under the names the code reads them by.
 */
public final class DimenRes {
    @androidx.annotation.DimenRes
    public static final int throbber_circle_width_regular = R.dimen.throbber_circle_width_regular;
    @androidx.annotation.DimenRes
    public static final int top_toast_margin = R.dimen.top_toast_margin;

    private DimenRes() {
    }
}
