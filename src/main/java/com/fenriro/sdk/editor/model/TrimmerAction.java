/*
 * Lists the trimmer's actions and gives each a drawable id for its icon and a string id for its
 * label, read through two final getters.
 */
package com.fenriro.sdk.editor.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fenriro.sdk.resources4.R;

public enum TrimmerAction {
    ROTATE(R.drawable.ic_trimmer_rotate, R.string.trimmer_action_rotate),
    SPLIT(R.drawable.ic_trimmer_split, R.string.trimmer_action_split),
    TRIM(R.drawable.ic_trimmer_trim, R.string.trimmer_action_trim),
    DELETE(R.drawable.ic_trimmer_remove, R.string.trimmer_action_delete);

    private final int iconResId;
    private final int nameResId;

    /**
     * Both ids are plain ints, so a swapped icon and name argument compiles, and only the
     * annotations let lint catch it.
     */
    TrimmerAction(@DrawableRes int iconResId, @StringRes int nameResId) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
    }

    @DrawableRes
    public final int getIconResId() {
        return iconResId;
    }

    @StringRes
    public final int getNameResId() {
        return nameResId;
    }
}
