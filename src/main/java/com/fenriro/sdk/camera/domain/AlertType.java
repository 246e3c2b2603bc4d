/*
 * A fixed set of three alert kinds. Each kind bundles five resource ids (message, description,
 * icon, positive text and negative text) and exposes them through the AlertResources getters.
 */
package com.fenriro.sdk.camera.domain;

import com.fenriro.sdk.camera.Drawables;
import com.fenriro.sdk.resources.Strings;
import com.fenriro.sdk.core.media.AlertResources;

public enum AlertType implements AlertResources {
    /**
     * Each constant passes its ids by position, so swapping two Strings ids still compiles but
     * shows the wrong text.
     */
    DELETE_LAST_VIDEO(Strings.alert_delete_video_message, Strings.alert_delete_video_desc, Drawables.alert_camera_delete_video, Strings.alert_delete_video_positive, Strings.alert_delete_video_negative),
    SAVE(Strings.alert_save_video_chunk_message, Strings.alert_save_video_chunk_desc, Drawables.alert_camera_save, Strings.alert_save_video_positive, Strings.alert_save_video_negative),
    RESET_ALL(Strings.alert_reset_all_message, Strings.alert_reset_all_desc, Drawables.alert_camera_reset_all, Strings.alert_reset_all_positive, Strings.alert_reset_all_negative);

    private final int descriptionResId;
    private final int iconResId;
    private final int messageResId;
    private final int negativeTextResId;
    private final int positiveTextResId;

    /**
     * Arguments come in the order message, description, icon, positive text, negative text, which
     * is not the field declaration order. A new constant must follow this constructor order, or
     * its values end up in the wrong getters.
     */
    AlertType(int messageResId, int descriptionResId, int iconResId, int positiveTextResId, int negativeTextResId) {
        this.messageResId = messageResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
        this.positiveTextResId = positiveTextResId;
        this.negativeTextResId = negativeTextResId;
    }


    @Override
    public int getDescriptionResId() {
        return this.descriptionResId;
    }


    @Override
    public int getIconResId() {
        return this.iconResId;
    }


    @Override
    public int getMessageResId() {
        return this.messageResId;
    }


    @Override
    public int getNegativeTextResId() {
        return this.negativeTextResId;
    }


    @Override
    public int getPositiveTextResId() {
        return this.positiveTextResId;
    }
}
