/*
 * Mirrors R.id values of this package's R under the same names, covering the checkable thumbnail
 * views and the views whose ids start with handsFree; a view found by one of these ids is the one
 * given that id in its inflated layout.
 */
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
    @IdRes
    public static final int handsFreeRecordButton = R.id.handsFreeRecordButton;
    @IdRes
    public static final int handsFreeTimeline = R.id.handsFreeTimeline;
    @IdRes
    public static final int handsFreeTimelineCurrentDuration = R.id.handsFreeTimelineCurrentDuration;
    @IdRes
    public static final int handsFreeTimelineEnableSwitch = R.id.handsFreeTimelineEnableSwitch;
    @IdRes
    public static final int handsFreeTimelineGroup = R.id.handsFreeTimelineGroup;
    @IdRes
    public static final int handsFreeTimelineMaxDuration = R.id.handsFreeTimelineMaxDuration;
    @IdRes
    public static final int handsFreeTimelineMinDuration = R.id.handsFreeTimelineMinDuration;
    @IdRes
    public static final int handsFreeTimerItemsParent = R.id.handsFreeTimerItemsParent;

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private ViewIds() {
    }
}
