package com.fenriro.sdk.resources;

import androidx.annotation.DimenRes;

/**
 * R.dimen values of this package under the names the code reads them by.
 */
public final class Dimens {
    @DimenRes
    public static final int video_duration_timeline_corner_radius = R.dimen.video_duration_timeline_corner_radius;
    @DimenRes
    public static final int video_duration_timeline_line_width = R.dimen.video_duration_timeline_line_width;
    @DimenRes
    public static final int video_duration_timeline_pointer_width = R.dimen.video_duration_timeline_pointer_width;

    private Dimens() {
    }
}
