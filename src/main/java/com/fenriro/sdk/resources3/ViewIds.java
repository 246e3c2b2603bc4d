/*
 * Exposes four ids from com.fenriro.sdk.R under their own names, three for an album item's views
 * and one fragment container; each field holds the same int as its R.id entry.
 */
package com.fenriro.sdk.resources3;

import androidx.annotation.IdRes;

import com.fenriro.sdk.R;

/**
 * R.id values under the names the code reads them by.
 */
public final class ViewIds {
    @IdRes
    public static final int albumItemImagesCountView = R.id.albumItemImagesCountView;
    @IdRes
    public static final int albumItemThumbnailView = R.id.albumItemThumbnailView;
    @IdRes
    public static final int albumItemTitleView = R.id.albumItemTitleView;
    @IdRes
    public static final int videoCreationFragmentContainer = R.id.videoCreationFragmentContainer;

    private ViewIds() {
    }
}
