package com.fenriro.sdk.core.ui;

import androidx.annotation.IdRes;

/**
 * R.id values of this package under the names the code reads them by.
 */
public final class ViewIds {
    @IdRes
    public static final int downloadingAnimationView = R.id.downloadingAnimationView;
    @IdRes
    public static final int effectDownloadBtn = R.id.effectDownloadBtn;
    @IdRes
    public static final int effectImageView = R.id.effectImageView;
    @IdRes
    public static final int menuItemPaste = R.id.menuItemPaste;
    @IdRes
    public static final int tagCurrentAnimator = R.id.tagCurrentAnimator;
    @IdRes
    public static final int titledImageImage = R.id.titledImageImage;
    @IdRes
    public static final int waitDialogBlurView = R.id.waitDialogBlurView;
    @IdRes
    public static final int waitDialogImageView = R.id.waitDialogImageView;
    @IdRes
    public static final int waitDialogNoteView = R.id.waitDialogNoteView;

    private ViewIds() {
    }
}
