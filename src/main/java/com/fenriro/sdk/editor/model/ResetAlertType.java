/*
 * Defines three reset confirmation alerts for the editor. Each supplies, through the
 * AlertResources getters, the ids for a message, a description, an icon attribute and positive and
 * negative button texts. Code that shows an alert can take any constant as an AlertResources and
 * read the five ids without knowing which reset it is.
 */
package com.fenriro.sdk.editor.model;

import androidx.annotation.AttrRes;
import androidx.annotation.StringRes;

import com.fenriro.sdk.core.media.AlertResources;
import com.fenriro.sdk.resources4.R;

public enum ResetAlertType implements AlertResources {

    RESET_ALL(R.string.editor_alert_reset_all, R.string.editor_alert_reset_all_desc,
            R.attr.alert_editor_reset_all,
            R.string.editor_alert_reset_all_positive, R.string.editor_alert_reset_all_negative),

    RESET_EFFECTS(R.string.editor_alert_reset_effects, R.string.editor_alert_reset_effects_desc,
            R.attr.alert_editor_reset_effects,
            R.string.editor_alert_reset_effects_positive, R.string.editor_alert_reset_effects_negative),

    RESET_SINGLE_VIDEO(R.string.editor_alert_reset_all_single_video, R.string.editor_alert_reset_all_single_video_desc,
            R.attr.alert_editor_reset_single_video,
            R.string.editor_alert_reset_all_single_video_positive, R.string.editor_alert_reset_all_single_video_negative);

    /**
     * All five parameters are ints and four are string ids, so arguments must keep the order
     * message, description, icon, positive, negative; a swap still compiles, and only the
     * annotation checks in lint can flag it.
     */
    ResetAlertType(@StringRes int messageResId,
                              @StringRes int descriptionResId,
                              @AttrRes int iconResId,
                              @StringRes int positiveTextResId,
                              @StringRes int negativeTextResId) {
        this.messageResId = messageResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
        this.positiveTextResId = positiveTextResId;
        this.negativeTextResId = negativeTextResId;
    }

    private final int messageResId;
    private final int descriptionResId;
    /**
     * Holds a theme attribute id rather than a drawable id, so the icon is resolved through the
     * current theme.
     */
    private final int iconResId;
    private final int positiveTextResId;
    private final int negativeTextResId;

    @Override
    public int getDescriptionResId() {
        return descriptionResId;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getMessageResId() {
        return messageResId;
    }

    @Override
    public int getNegativeTextResId() {
        return negativeTextResId;
    }

    @Override
    public int getPositiveTextResId() {
        return positiveTextResId;
    }
}
