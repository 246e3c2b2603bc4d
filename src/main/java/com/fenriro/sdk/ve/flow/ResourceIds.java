/*
 * Groups named int constants in one final class with no behavior; callers refer to each value by
 * its field name.
 */
package com.fenriro.sdk.ve.flow;

public final class ResourceIds {

    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it; changing a value here means recompiling those classes too.
     */
    public static final int throbber_gradient_colors = 2130903054;

    public static final int throbber_default_gradient_colors = 2130903053;

    public static final int preloaded_fonts = 2130903048;

    public static final int record_button_video_outer_animation_scale = 2130903052;

    public static final int record_button_video_inner_animation_scale = 2130903051;

    public static final int record_button_photo_animation_scale = 2130903050;

    public static final int exo_speed_multiplied_by_100 = 2130903045;

    public static final int exo_playback_speeds = 2130903044;

    public static final int com_google_android_gms_fonts_certs = 2130903040;

    public static final int com_google_android_gms_fonts_certs_dev = 2130903041;

    public static final int com_google_android_gms_fonts_certs_prod = 2130903042;

    public static final int editor_text_sizes = 2130903043;

    public static final int interaction_poll_text_sizes = 2130903046;

    public static final int interaction_quiz_default_answers = 2130903047;
}
