package com.fenriro.sdk.resources;

import androidx.annotation.LayoutRes;

/**
 * R.layout values of this package under the names the code reads them by.
 */
public final class LayoutIds {
    @LayoutRes
    public static final int fragment_hands_free = R.layout.fragment_hands_free;
    @LayoutRes
    public static final int item_timer_entry = R.layout.item_timer_entry;
    @LayoutRes
    public static final int item_simple_gallery_thumb = R.layout.item_simple_gallery_thumb;
    @LayoutRes
    public static final int view_time_line_split = R.layout.view_time_line_split;

    private LayoutIds() {
    }
}
