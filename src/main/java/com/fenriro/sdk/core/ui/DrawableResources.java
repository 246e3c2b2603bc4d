/*
 * Holds drawable resource ids as public static final int fields so other code can name drawables
 * through this class, with every id written as a fixed number in the source and no methods. Most
 * fields get their literal in the declaration, which makes them constant expressions that javac
 * copies into each class reading them. The four fields bg_effect_error, ic_default,
 * bg_effect_normal and bg_effect_placeholder are blank finals filled in by the static block at the
 * end. Their values are therefore read from this class at run time rather than baked into callers.
 */
package com.fenriro.sdk.core.ui;

import androidx.annotation.DrawableRes;

/**
 * All members are static final fields, so the class serves only as a holder of ids, and no code
 * can reassign an id after the class has been initialized.
 */
public final class DrawableResources {

    /**
     * Blank final: Java requires the static block below to assign it exactly once, and a missing
     * or second assignment is a compile error. Because it is not a constant expression, it cannot
     * appear as a switch case label or an annotation argument.
     */
    public static final int bg_effect_error;
    /**
     * Its value exists only in the static block, so changing the number there is seen by callers
     * already compiled against this class. An inline literal needs those callers rebuilt before
     * they see a change.
     */
    public static final int ic_default;
    public static final int bg_effect_normal;
    public static final int bg_effect_placeholder;
    /**
     * Unlike the four blank finals just above, this field has an inline literal and so is a
     * compile-time constant even though it sits in the same group. Code compiled against it holds
     * 2131231104 itself, and editing it here does not reach that code until it is compiled again.
     */
    public static final int ic_effect_normal = 2131231104;

    /**
     * From here through avd_show_password the literals rise by exactly one per line, from
     * 2131230763 to 2131230843. The number after any entry in this run is therefore already taken
     * by the entry below it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230763;
    public static final int abc_action_bar_item_background_material = 2131230764;
    public static final int abc_btn_borderless_material = 2131230765;
    public static final int abc_btn_check_material = 2131230766;
    public static final int abc_btn_check_material_anim = 2131230767;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230768;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230769;
    public static final int abc_btn_colored_material = 2131230770;
    public static final int abc_btn_default_mtrl_shape = 2131230771;
    public static final int abc_btn_radio_material = 2131230772;
    public static final int abc_btn_radio_material_anim = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230774;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230775;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230776;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230777;
    public static final int abc_cab_background_internal_bg = 2131230778;
    public static final int abc_cab_background_top_material = 2131230779;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230780;
    public static final int abc_control_background_material = 2131230781;
    public static final int abc_dialog_material_background = 2131230782;
    public static final int abc_edit_text_material = 2131230783;
    public static final int abc_ic_ab_back_material = 2131230784;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230785;
    public static final int abc_ic_clear_material = 2131230786;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230787;
    public static final int abc_ic_go_search_api_material = 2131230788;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230789;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230790;
    public static final int abc_ic_menu_overflow_material = 2131230791;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230792;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230793;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230794;
    public static final int abc_ic_search_api_material = 2131230795;
    public static final int abc_ic_voice_search_api_material = 2131230796;
    public static final int abc_item_background_holo_dark = 2131230797;
    public static final int abc_item_background_holo_light = 2131230798;
    public static final int abc_list_divider_material = 2131230799;
    public static final int abc_list_divider_mtrl_alpha = 2131230800;
    public static final int abc_list_focused_holo = 2131230801;
    public static final int abc_list_longpressed_holo = 2131230802;
    public static final int abc_list_pressed_holo_dark = 2131230803;
    public static final int abc_list_pressed_holo_light = 2131230804;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230805;
    public static final int abc_list_selector_background_transition_holo_light = 2131230806;
    public static final int abc_list_selector_disabled_holo_dark = 2131230807;
    public static final int abc_list_selector_disabled_holo_light = 2131230808;
    public static final int abc_list_selector_holo_dark = 2131230809;
    public static final int abc_list_selector_holo_light = 2131230810;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230811;
    public static final int abc_popup_background_mtrl_mult = 2131230812;
    public static final int abc_ratingbar_indicator_material = 2131230813;
    public static final int abc_ratingbar_material = 2131230814;
    public static final int abc_ratingbar_small_material = 2131230815;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230816;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230817;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230818;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230819;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230820;
    public static final int abc_seekbar_thumb_material = 2131230821;
    public static final int abc_seekbar_tick_mark_material = 2131230822;
    public static final int abc_seekbar_track_material = 2131230823;
    public static final int abc_spinner_mtrl_am_alpha = 2131230824;
    public static final int abc_spinner_textfield_background_material = 2131230825;
    public static final int abc_star_black_48dp = 2131230826;
    public static final int abc_star_half_black_48dp = 2131230827;
    public static final int abc_switch_thumb_material = 2131230828;
    public static final int abc_switch_track_mtrl_alpha = 2131230829;
    public static final int abc_tab_indicator_material = 2131230830;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230831;
    public static final int abc_text_cursor_material = 2131230832;
    public static final int abc_text_select_handle_left_mtrl = 2131230833;
    public static final int abc_text_select_handle_middle_mtrl = 2131230834;
    public static final int abc_text_select_handle_right_mtrl = 2131230835;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230839;
    public static final int abc_textfield_search_material = 2131230840;
    public static final int abc_vector_test = 2131230841;
    public static final int avd_hide_password = 2131230842;
    public static final int avd_show_password = 2131230843;
    @DrawableRes
    public static final int bg_alert_button = 2131230846;
    @DrawableRes
    public static final int bg_alert_dialog = 2131230847;
    @DrawableRes
    public static final int bg_dowmload_effect_amination = 2131230863;
    @DrawableRes
    public static final int ic_clock_black_24dp = 2131231082;

    @DrawableRes
    public static final int ic_keyboard_black_24dp = 2131231146;
    /**
     * The m3_ fields from here to m3_tabs_transparent_background take 2131231339 through
     * 2131231346, one apart. material_cursor_drawable, further down, holds 2131231347, the number
     * right after them.
     */
    @DrawableRes
    public static final int m3_appbar_background = 2131231339;
    @DrawableRes
    public static final int m3_popupmenu_background_overlay = 2131231340;
    @DrawableRes
    public static final int m3_radiobutton_ripple = 2131231341;
    @DrawableRes
    public static final int m3_selection_control_ripple = 2131231342;

    @DrawableRes
    public static final int m3_tabs_background = 2131231343;
    @DrawableRes
    public static final int m3_tabs_line_indicator = 2131231344;
    @DrawableRes
    public static final int m3_tabs_rounded_line_indicator = 2131231345;
    @DrawableRes
    public static final int m3_tabs_transparent_background = 2131231346;
    @DrawableRes
    public static final int material_ic_calendar_black_24dp = 2131231348;
    @DrawableRes
    public static final int material_ic_clear_black_24dp = 2131231349;
    @DrawableRes
    public static final int material_ic_edit_black_24dp = 2131231350;
    @DrawableRes
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231351;
    @DrawableRes
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231352;
    @DrawableRes
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231353;

    /**
     * The fields are not kept in numeric order: this value, 2131230875, is lower than the
     * material_ic ids just above it. Finding a field by its number means searching the whole
     * class.
     */
    @DrawableRes
    public static final int bg_image_placeholder_error = 2131230875;
    @DrawableRes
    public static final int ic_effect_reload = 2131231105;
    @DrawableRes
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231354;

    @DrawableRes
    public static final int navigation_empty_icon = 2131231367;
    @DrawableRes
    public static final int test_custom_background = 2131231423;

    /**
     * notification_bg through notification_icon_background take 2131231382 to 2131231388, one per
     * field. notification_action_background (2131231381) and the notification_template,
     * notification_tile and notify_panel fields (2131231389 to 2131231392) are declared elsewhere,
     * so one numeric run is split across several places.
     */
    @DrawableRes
    public static final int notification_bg = 2131231382;

    @DrawableRes
    public static final int notification_bg_low = 2131231383;

    @DrawableRes
    public static final int notification_bg_low_normal = 2131231384;
    @DrawableRes
    public static final int notification_bg_low_pressed = 2131231385;
    @DrawableRes
    public static final int notification_bg_normal = 2131231386;
    @DrawableRes
    public static final int notification_bg_normal_pressed = 2131231387;
    @DrawableRes
    public static final int notification_icon_background = 2131231388;
    @DrawableRes
    public static final int design_snackbar_background = 2131230961;
    @DrawableRes
    public static final int design_ic_visibility = 2131230958;
    @DrawableRes
    public static final int design_ic_visibility_off = 2131230959;
    @DrawableRes
    public static final int ic_m3_chip_check = 2131231148;
    @DrawableRes
    public static final int ic_m3_chip_checked_circle = 2131231149;
    @DrawableRes
    public static final int ic_m3_chip_close = 2131231150;
    @DrawableRes
    public static final int material_cursor_drawable = 2131231347;
    @DrawableRes
    public static final int mtrl_dialog_background = 2131231357;
    @DrawableRes
    public static final int mtrl_dropdown_arrow = 2131231358;

    @DrawableRes
    public static final int mtrl_popupmenu_background = 2131231364;
    @DrawableRes
    public static final int mtrl_popupmenu_background_overlay = 2131231365;
    @DrawableRes
    public static final int mtrl_tabs_default_indicator = 2131231366;
    @DrawableRes
    public static final int notification_template_icon_bg = 2131231389;
    @DrawableRes
    public static final int notification_template_icon_low_bg = 2131231390;
    @DrawableRes
    public static final int notification_tile_bg = 2131231391;
    @DrawableRes
    public static final int notify_panel_notification_icon_bg = 2131231392;
    @DrawableRes
    public static final int tooltip_frame_dark = 2131231424;
    @DrawableRes
    public static final int tooltip_frame_light = 2131231425;
    @DrawableRes
    public static final int notification_action_background = 2131231381;
    /**
     * The checkbox drawables take 2131230924 to 2131230927 and the radio drawables below take
     * 2131230929 to 2131230932. No field in this class holds 2131230928.
     */
    @DrawableRes
    public static final int btn_checkbox_checked_mtrl = 2131230924;
    @DrawableRes
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230925;
    @DrawableRes
    public static final int btn_checkbox_unchecked_mtrl = 2131230926;
    @DrawableRes
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230927;
    @DrawableRes
    public static final int btn_radio_off_mtrl = 2131230929;
    @DrawableRes
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230930;
    @DrawableRes
    public static final int btn_radio_on_mtrl = 2131230931;
    @DrawableRes
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230932;
    @DrawableRes
    public static final int design_fab_background = 2131230957;
    @DrawableRes
    public static final int design_password_eye = 2131230960;
    @DrawableRes
    public static final int ic_error_outline_white = 2131231115;
    @DrawableRes
    public static final int ic_mtrl_chip_checked_black = 2131231157;
    @DrawableRes
    public static final int ic_mtrl_chip_checked_circle = 2131231158;
    @DrawableRes
    public static final int ic_mtrl_chip_close_circle = 2131231159;
    @DrawableRes
    public static final int ic_mtrl_checked_circle = 2131231156;
    @DrawableRes
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231355;
    @DrawableRes
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231356;
    @DrawableRes
    public static final int mtrl_ic_arrow_drop_down = 2131231359;
    @DrawableRes
    public static final int mtrl_ic_arrow_drop_up = 2131231360;
    @DrawableRes
    public static final int mtrl_ic_cancel = 2131231361;

    @DrawableRes
    public static final int mtrl_ic_error = 2131231362;
    @DrawableRes
    public static final int mtrl_navigation_bar_item_background = 2131231363;

    // Assigned here so that these values are not compile-time constants
    static {
        // Runs once, when the JVM initializes the class, for example on the first read of one of
        // these four fields. A read of an inline-literal field does not trigger it, because that
        // value is already copied into the reading class.
        bg_effect_error = 2131230868;
        bg_effect_normal = 2131230869;
        bg_effect_placeholder = 2131230870;
        // The order of these assignments does not matter, since each one is a plain literal and
        // none reads another field.
        ic_default = 2131231087;
    }
}
