package com.fenriro.sdk.core.ui;

import androidx.annotation.AttrRes;

/**
 * R.attr values of this package under the names the code reads them by.
 */
public final class AlertIcons {
    @AttrRes
    public static final int alert_draft_remove_icon_res = R.attr.alert_draft_remove_icon_res;
    @AttrRes
    public static final int alert_draft_restore_icon_res = R.attr.alert_draft_restore_icon_res;
    @AttrRes
    public static final int alert_draft_save_icon_res = R.attr.alert_draft_save_icon_res;
    @AttrRes
    public static final int alert_draft_update_icon_res = R.attr.alert_draft_update_icon_res;

    private AlertIcons() {
    }
}
