/*
 * Two close-control modes, normal and drafts. Each carries the string resource id that
 * getDescriptionRes returns.
 */
package com.fenriro.sdk.cameraui.ui.widget;

import com.fenriro.sdk.resources.Strings;

public enum CloseButtonMode {
    NORMAL(Strings.control_description_camera_normal_close),
    DRAFTS(Strings.control_description_camera_draft_close);

    private final int descriptionRes;

    CloseButtonMode(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    public final int getDescriptionRes() {
        return this.descriptionRes;
    }
}
