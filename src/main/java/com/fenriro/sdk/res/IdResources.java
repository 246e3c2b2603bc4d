package com.fenriro.sdk.res;

import androidx.annotation.IdRes;

import com.fenriro.sdk.R;

/**
 * R.id values under the names the code reads them by.
 */
public final class IdResources {
    @IdRes
    public static final int loadMore = R.id.loadMore;
    @IdRes
    public static final int progressBar = R.id.progressBar;

    private IdResources() {
    }
}
