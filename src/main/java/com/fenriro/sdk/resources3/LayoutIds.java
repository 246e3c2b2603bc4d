package com.fenriro.sdk.resources3;

import androidx.annotation.LayoutRes;

import com.fenriro.sdk.R;

/**
 * R.layout values under the names the code reads them by.
 */
public final class LayoutIds {
    @LayoutRes
    public static final int item_album = R.layout.item_album;

    private LayoutIds() {
    }
}
