package com.fenriro.sdk.editor.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fenriro.sdk.resources4.DrawableIds;
import com.fenriro.sdk.resources4.StringIds;

/**
 * Trimmer operations, each pairing a drawable icon with a string label.
 */
public enum TrimmerAction {
    ROTATE(DrawableIds.ic_trimmer_rotate, StringIds.trimmer_action_rotate),
    SPLIT(DrawableIds.ic_trimmer_split, StringIds.trimmer_action_split),
    TRIM(DrawableIds.ic_trimmer_trim, StringIds.trimmer_action_trim),
    DELETE(DrawableIds.ic_trimmer_remove, StringIds.trimmer_action_delete);

    private final int iconResId;
    private final int nameResId;

    /**
     * Argument order is icon first, then label name.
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
