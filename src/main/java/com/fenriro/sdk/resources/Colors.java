package com.fenriro.sdk.resources;

import androidx.annotation.ColorRes;

/**
 * R.color values of this package under the names the code reads them by.
 */
public final class Colors {
    @ColorRes
    public static final int black50 = R.color.black50;
    @ColorRes
    public static final int white = R.color.white;
    @ColorRes
    public static final int white50 = R.color.white50;
    @ColorRes
    public static final int white90 = R.color.white90;
    @ColorRes
    public static final int yellow = R.color.yellow;

    private Colors() {
    }
}
