package com.fenriro.sdk.resources;

import androidx.annotation.IdRes;

/**
 * R.id values of this package under the names the code reads them by.
 */
public final class ViewIds {
    @IdRes
    public static final int checkableThumbTrobber = R.id.checkableThumbTrobber;
    @IdRes
    public static final int checkableThumbView = R.id.checkableThumbView;
    @IdRes
    public static final int durationView = R.id.durationView;
    @IdRes
    public static final int thumbImageView = R.id.thumbImageView;

    private ViewIds() {
    }
}
