/*
 * Four draft alerts, each bundling five int resource ids for its message, description, icon, and
 * positive and negative button texts, exposed through the AlertResources getters. Each constant
 * takes its ids from StringResources and AlertIcons at construction and never changes them.
 */
package com.fenriro.sdk.core.media;

import com.fenriro.sdk.core.ui.AlertIcons;
import com.fenriro.sdk.core.ui.StringResources;

public enum DraftAlertType implements AlertResources {

    /**
     * Constructor order is message, description, icon, positive, negative, which differs from the
     * getter order in AlertResources; all five are ints, so a swapped argument still compiles.
     */
    REMOVE(
            StringResources.draft_alert_remove,
            StringResources.draft_alert_remove_desc,
            AlertIcons.alert_draft_remove_icon_res,
            StringResources.draft_alert_delete_positive,
            StringResources.draft_alert_remove_negative),
    SAVE(
            StringResources.draft_alert_save,
            StringResources.draft_alert_save_desc,
            AlertIcons.alert_draft_save_icon_res,
            StringResources.draft_alert_save_positive,
            StringResources.draft_alert_save_negative),
    UPDATE(
            StringResources.draft_alert_update,
            StringResources.draft_alert_update_desc,
            AlertIcons.alert_draft_update_icon_res,
            StringResources.draft_alert_update_positive,
            StringResources.draft_alert_update_negative),
    RESTORE(
            StringResources.draft_alert_restore,
            StringResources.draft_alert_restore_desc,
            AlertIcons.alert_draft_restore_icon_res,
            StringResources.draft_alert_restore_positive,
            StringResources.draft_alert_restore_negative);

    private final int messageResId;
    private final int descriptionResId;
    private final int iconResId;
    private final int positiveTextResId;
    private final int negativeTextResId;

    /**
     * Arguments are stored as given with no checks, and each getter returns one field unchanged.
     */
    DraftAlertType(int messageResId, int descriptionResId, int iconResId, int positiveTextResId, int negativeTextResId) {
        this.messageResId = messageResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
        this.positiveTextResId = positiveTextResId;
        this.negativeTextResId = negativeTextResId;
    }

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
