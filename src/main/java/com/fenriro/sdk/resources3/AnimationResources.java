/*
 * Re-exports the library's animation resource ids as public static int fields, each copied from
 * the R.anim entry of the same name. No value is written as a number, so every field follows
 * whatever id the resource build assigns. Two fields are blank finals set in the static block; the
 * rest are set where they are declared.
 */
package com.fenriro.sdk.resources3;

/**
 * Android animation resource ids, taken from R: aapt gives type 0x01 to attr, so anim ids cannot keep
 * fixed 0x7f01 values.
 */
public final class AnimationResources {
    /**
     * An animation resource file. This might be used to refer to animations or animated vectors.
     */
    public static final int abc_fade_in = com.fenriro.sdk.R.anim.abc_fade_in;

    /**
     * Whether a field set at declaration is a compile-time constant depends on whether its R.anim
     * field is one; if it is, javac copies the value into calling classes, which then need
     * recompiling to see a new id.
     */
    public static final int abc_fade_out = com.fenriro.sdk.R.anim.abc_fade_out;

    public static final int abc_grow_fade_in_from_bottom = com.fenriro.sdk.R.anim.abc_grow_fade_in_from_bottom;

    public static final int abc_popup_enter = com.fenriro.sdk.R.anim.abc_popup_enter;

    public static final int abc_popup_exit = com.fenriro.sdk.R.anim.abc_popup_exit;

    public static final int abc_shrink_fade_out_from_bottom = com.fenriro.sdk.R.anim.abc_shrink_fade_out_from_bottom;

    public static final int abc_slide_in_bottom = com.fenriro.sdk.R.anim.abc_slide_in_bottom;

    public static final int abc_slide_in_top = com.fenriro.sdk.R.anim.abc_slide_in_top;

    public static final int abc_slide_out_bottom = com.fenriro.sdk.R.anim.abc_slide_out_bottom;

    public static final int abc_slide_out_top = com.fenriro.sdk.R.anim.abc_slide_out_top;

    public static final int abc_tooltip_enter = com.fenriro.sdk.R.anim.abc_tooltip_enter;

    public static final int abc_tooltip_exit = com.fenriro.sdk.R.anim.abc_tooltip_exit;

    /**
     * Blank final, so never a compile-time constant: callers read it at run time, and it cannot be
     * a switch case label or annotation value.
     */
    public static final int anim_slide_in_left;

    /**
     * Same as the field above: its value is set only by the static block.
     */
    public static final int anim_slide_in_right;

    /**
     * Unlike its slide-in pair, assigned at declaration, though the value still comes from R.anim.
     */
    public static final int anim_slide_out_left = com.fenriro.sdk.R.anim.anim_slide_out_left;

    public static final int anim_slide_out_right = com.fenriro.sdk.R.anim.anim_slide_out_right;

    /**
     * The field name and the R.anim name must match exactly; an id absent from R.anim is a compile
     * error, not a run-time failure.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_checked_box_inner_merged_animation;

    public static final int btn_checkbox_to_checked_box_outer_merged_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_checked_box_outer_merged_animation;

    public static final int btn_checkbox_to_checked_icon_null_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_checked_icon_null_animation;

    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_unchecked_box_inner_merged_animation;

    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_unchecked_check_path_merged_animation;

    public static final int btn_checkbox_to_unchecked_icon_null_animation = com.fenriro.sdk.R.anim.btn_checkbox_to_unchecked_icon_null_animation;

    public static final int btn_radio_to_off_mtrl_dot_group_animation = com.fenriro.sdk.R.anim.btn_radio_to_off_mtrl_dot_group_animation;

    public static final int btn_radio_to_off_mtrl_ring_outer_animation = com.fenriro.sdk.R.anim.btn_radio_to_off_mtrl_ring_outer_animation;

    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = com.fenriro.sdk.R.anim.btn_radio_to_off_mtrl_ring_outer_path_animation;

    public static final int btn_radio_to_on_mtrl_dot_group_animation = com.fenriro.sdk.R.anim.btn_radio_to_on_mtrl_dot_group_animation;

    public static final int btn_radio_to_on_mtrl_ring_outer_animation = com.fenriro.sdk.R.anim.btn_radio_to_on_mtrl_ring_outer_animation;

    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = com.fenriro.sdk.R.anim.btn_radio_to_on_mtrl_ring_outer_path_animation;

    /**
     * Final like every field here, so an id cannot be swapped at run time; using another animation
     * means adding a field for another R.anim entry.
     */
    public static final int design_bottom_sheet_slide_in = com.fenriro.sdk.R.anim.design_bottom_sheet_slide_in;

    public static final int design_bottom_sheet_slide_out = com.fenriro.sdk.R.anim.design_bottom_sheet_slide_out;

    public static final int design_snackbar_in = com.fenriro.sdk.R.anim.design_snackbar_in;

    public static final int design_snackbar_out = com.fenriro.sdk.R.anim.design_snackbar_out;

    public static final int fragment_fast_out_extra_slow_in = com.fenriro.sdk.R.anim.fragment_fast_out_extra_slow_in;

    public static final int mtrl_bottom_sheet_slide_in = com.fenriro.sdk.R.anim.mtrl_bottom_sheet_slide_in;

    public static final int mtrl_bottom_sheet_slide_out = com.fenriro.sdk.R.anim.mtrl_bottom_sheet_slide_out;

    /**
     * Declaration order has no effect on values, since each one comes straight from R.anim.
     */
    public static final int mtrl_card_lowers_interpolator = com.fenriro.sdk.R.anim.mtrl_card_lowers_interpolator;

    static {
        // Each blank final must be assigned exactly once before class initialization ends, or
        // compilation fails; moving either assignment out of this block breaks that.
        anim_slide_in_left = com.fenriro.sdk.R.anim.anim_slide_in_left;
        // Runs once, when the class is first initialized; before that this field has no readable
        // value.
        anim_slide_in_right = com.fenriro.sdk.R.anim.anim_slide_in_right;
    }

}
