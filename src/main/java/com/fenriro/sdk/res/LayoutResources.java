package com.fenriro.sdk.res;

import androidx.annotation.LayoutRes;

import com.fenriro.sdk.R;

/**
 * R.layout values under the names the code reads them by.
 */
public final class LayoutResources {
    @LayoutRes
    public static final int item_load_more = R.layout.item_load_more;

    private LayoutResources() {
    }
}
