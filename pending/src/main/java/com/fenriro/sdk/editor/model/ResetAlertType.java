package com.fenriro.sdk.editor.model;

import androidx.annotation.AttrRes;
import androidx.annotation.StringRes;

import com.fenriro.sdk.core.media.AlertResources;
import com.fenriro.sdk.resources4.AttrIds;
import com.fenriro.sdk.resources4.StringIds;

/**
 * Reset confirmation alerts, each built from five resource ids.
 */
public enum ResetAlertType implements AlertResources {

    /**
     * Arguments follow the constructor order: message, description, icon attribute, positive
     * button text, negative button text.
     */
    RESET_ALL(StringIds.editor_alert_reset_all, StringIds.editor_alert_reset_all_desc,
            AttrIds.alert_editor_reset_all,
            StringIds.editor_alert_reset_all_positive, StringIds.editor_alert_reset_all_negative),

    RESET_EFFECTS(StringIds.editor_alert_reset_effects, StringIds.editor_alert_reset_effects_desc,
            AttrIds.alert_editor_reset_effects,
            StringIds.editor_alert_reset_effects_positive, StringIds.editor_alert_reset_effects_negative),

    RESET_SINGLE_VIDEO(StringIds.editor_alert_reset_all_single_video, StringIds.editor_alert_reset_all_single_video_desc,
            AttrIds.alert_editor_reset_single_video,
            StringIds.editor_alert_reset_all_single_video_positive, StringIds.editor_alert_reset_all_single_video_negative);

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

    /**
     * Fields are declared after the constructor, which Java allows. The constructor still assigns
     * all five before any getter can run.
     */
    private final int messageResId;
    private final int descriptionResId;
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
