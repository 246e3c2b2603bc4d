package com.fenriro.sdk.camera;

/**
 * Drawable resources of the camera alert dialogs.
 */
public final class Drawables {
    public static final int alert_camera_delete_video = R.drawable.alert_camera_delete_video;
    public static final int alert_camera_save = R.drawable.alert_camera_save;
    public static final int alert_camera_reset_all = R.drawable.alert_camera_reset_all;

    private Drawables() {
    }
}
