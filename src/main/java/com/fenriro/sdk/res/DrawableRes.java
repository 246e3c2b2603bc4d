/*
 * Declares a fixed table of named int values and nothing else: there are no methods, no instance
 * state and no order of calls to respect. Every field is public static final with a literal
 * initializer, so each is a compile-time constant that javac copies into any class that reads it.
 * Values rise strictly from top to bottom, following the alphabetical order of the names, so no
 * two names share a value. Runs of consecutive values are broken by gaps, which the comments below
 * point out.
 */
package com.fenriro.sdk.res;

/**
 * The class is final, so it cannot be subclassed, and it has no state, so callers read the fields
 * as DrawableRes.name. Because the constants are inlined at compile time, a changed value here
 * reaches only callers that are recompiled; an already compiled caller keeps the value it was
 * built with.
 */
public final class DrawableRes {

    /**
     * The abc_ names through avd_show_password form one unbroken run from 2131230763 to
     * 2131230843, each one above the last: 81 values for 81 names.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230763;

    public final static int abc_action_bar_item_background_material = 2131230764;

    public final static int abc_btn_borderless_material = 2131230765;

    public final static int abc_btn_check_material = 2131230766;

    public final static int abc_btn_check_material_anim = 2131230767;

    /**
     * The numeric suffix in a name plays no part in its value. The _000 and _015 entries are
     * 2131230768 and 2131230769, just one apart, because each name takes the next value in sorted
     * order.
     */
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230768;

    public final static int abc_btn_check_to_on_mtrl_015 = 2131230769;

    public final static int abc_btn_colored_material = 2131230770;

    public final static int abc_btn_default_mtrl_shape = 2131230771;

    public final static int abc_btn_radio_material = 2131230772;

    public final static int abc_btn_radio_material_anim = 2131230773;

    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230774;

    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230775;

    /**
     * The same holds here: _00001 and _00012 differ by eleven in the name but sit on 2131230776
     * and 2131230777.
     */
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230776;

    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230777;

    public final static int abc_cab_background_internal_bg = 2131230778;

    public final static int abc_cab_background_top_material = 2131230779;

    public final static int abc_cab_background_top_mtrl_alpha = 2131230780;

    public final static int abc_control_background_material = 2131230781;

    public final static int abc_dialog_material_background = 2131230782;

    public final static int abc_edit_text_material = 2131230783;

    public final static int abc_ic_ab_back_material = 2131230784;

    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230785;

    public final static int abc_ic_clear_material = 2131230786;

    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230787;

    public final static int abc_ic_go_search_api_material = 2131230788;

    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230789;

    public final static int abc_ic_menu_cut_mtrl_alpha = 2131230790;

    public final static int abc_ic_menu_overflow_material = 2131230791;

    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230792;

    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230793;

    public final static int abc_ic_menu_share_mtrl_alpha = 2131230794;

    public final static int abc_ic_search_api_material = 2131230795;

    public final static int abc_ic_voice_search_api_material = 2131230796;

    public final static int abc_item_background_holo_dark = 2131230797;

    public final static int abc_item_background_holo_light = 2131230798;

    public final static int abc_list_divider_material = 2131230799;

    public final static int abc_list_divider_mtrl_alpha = 2131230800;

    public final static int abc_list_focused_holo = 2131230801;

    public final static int abc_list_longpressed_holo = 2131230802;

    public final static int abc_list_pressed_holo_dark = 2131230803;

    public final static int abc_list_pressed_holo_light = 2131230804;

    public final static int abc_list_selector_background_transition_holo_dark = 2131230805;

    public final static int abc_list_selector_background_transition_holo_light = 2131230806;

    public final static int abc_list_selector_disabled_holo_dark = 2131230807;

    public final static int abc_list_selector_disabled_holo_light = 2131230808;

    public final static int abc_list_selector_holo_dark = 2131230809;

    public final static int abc_list_selector_holo_light = 2131230810;

    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230811;

    public final static int abc_popup_background_mtrl_mult = 2131230812;

    public final static int abc_ratingbar_indicator_material = 2131230813;

    public final static int abc_ratingbar_material = 2131230814;

    public final static int abc_ratingbar_small_material = 2131230815;

    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230816;

    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230817;

    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230818;

    public final static int abc_scrubber_primary_mtrl_alpha = 2131230819;

    public final static int abc_scrubber_track_mtrl_alpha = 2131230820;

    public final static int abc_seekbar_thumb_material = 2131230821;

    public final static int abc_seekbar_tick_mark_material = 2131230822;

    public final static int abc_seekbar_track_material = 2131230823;

    public final static int abc_spinner_mtrl_am_alpha = 2131230824;

    public final static int abc_spinner_textfield_background_material = 2131230825;

    public final static int abc_star_black_48dp = 2131230826;

    public final static int abc_star_half_black_48dp = 2131230827;

    public final static int abc_switch_thumb_material = 2131230828;

    public final static int abc_switch_track_mtrl_alpha = 2131230829;

    public final static int abc_tab_indicator_material = 2131230830;

    public final static int abc_tab_indicator_mtrl_alpha = 2131230831;

    public final static int abc_text_cursor_material = 2131230832;

    public final static int abc_text_select_handle_left_mtrl = 2131230833;

    public final static int abc_text_select_handle_middle_mtrl = 2131230834;

    public final static int abc_text_select_handle_right_mtrl = 2131230835;

    public final static int abc_textfield_activated_mtrl_alpha = 2131230836;

    public final static int abc_textfield_default_mtrl_alpha = 2131230837;

    public final static int abc_textfield_search_activated_mtrl_alpha = 2131230838;

    public final static int abc_textfield_search_default_mtrl_alpha = 2131230839;

    public final static int abc_textfield_search_material = 2131230840;

    public final static int abc_vector_test = 2131230841;

    /**
     * Both avd_ names close the first run. After avd_show_password at 2131230843, the next value,
     * bg_alert_button, is 2131230846, so 2131230844 and 2131230845 belong to no name in this
     * class.
     */
    public final static int avd_hide_password = 2131230842;

    public final static int avd_show_password = 2131230843;

    /**
     * From here the bg_ values are spread out rather than consecutive: 2131230846, 2131230847,
     * then 2131230849, and later jumps such as 2131230875 to 2131230905. A value cannot be derived
     * by adding one to its neighbour; each must be read from its own field.
     */
    public final static int bg_alert_button = 2131230846;

    public final static int bg_alert_dialog = 2131230847;

    public final static int bg_audio_browser = 2131230849;

    public final static int bg_audio_browser_search_cursor = 2131230850;

    public final static int bg_category_item = 2131230858;

    public final static int bg_connection_retry_btn = 2131230862;

    public final static int bg_dowmload_effect_amination = 2131230863;

    public final static int bg_effect_error = 2131230868;

    public final static int bg_effect_normal = 2131230869;

    public final static int bg_effect_placeholder = 2131230870;

    public final static int bg_image_placeholder_error = 2131230875;

    public final static int bg_selector_track_search = 2131230905;

    public final static int bg_track_item = 2131230910;

    public final static int bg_track_item_divider = 2131230911;

    /**
     * The btn_ values are consecutive again, 2131230924 through 2131230932, nine values for nine
     * names. The checkbox entries come before btn_playback and the radio entries after it purely
     * through alphabetical order.
     */
    public final static int btn_checkbox_checked_mtrl = 2131230924;

    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230925;

    public final static int btn_checkbox_unchecked_mtrl = 2131230926;

    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230927;

    public final static int btn_playback = 2131230928;

    public final static int btn_radio_off_mtrl = 2131230929;

    public final static int btn_radio_off_to_on_mtrl_animation = 2131230930;

    public final static int btn_radio_on_mtrl = 2131230931;

    public final static int btn_radio_on_to_off_mtrl_animation = 2131230932;

    /**
     * common_full_open_on_phone, at 2131230938, follows btn_radio_on_to_off_mtrl_animation at
     * 2131230932, leaving five unused values.
     */
    public final static int common_full_open_on_phone = 2131230938;

    /**
     * From here through design_snackbar_background the values run without a break, 2131230939 to
     * 2131230961. The eighteen common_google_signin_btn_ names take 2131230939 to 2131230956, and
     * the five design_ names take 2131230957 to 2131230961.
     */
    public final static int common_google_signin_btn_icon_dark = 2131230939;

    public final static int common_google_signin_btn_icon_dark_focused = 2131230940;

    public final static int common_google_signin_btn_icon_dark_normal = 2131230941;

    public final static int common_google_signin_btn_icon_dark_normal_background = 2131230942;

    public final static int common_google_signin_btn_icon_disabled = 2131230943;

    public final static int common_google_signin_btn_icon_light = 2131230944;

    public final static int common_google_signin_btn_icon_light_focused = 2131230945;

    public final static int common_google_signin_btn_icon_light_normal = 2131230946;

    public final static int common_google_signin_btn_icon_light_normal_background = 2131230947;

    public final static int common_google_signin_btn_text_dark = 2131230948;

    public final static int common_google_signin_btn_text_dark_focused = 2131230949;

    public final static int common_google_signin_btn_text_dark_normal = 2131230950;

    public final static int common_google_signin_btn_text_dark_normal_background = 2131230951;

    public final static int common_google_signin_btn_text_disabled = 2131230952;

    public final static int common_google_signin_btn_text_light = 2131230953;

    public final static int common_google_signin_btn_text_light_focused = 2131230954;

    public final static int common_google_signin_btn_text_light_normal = 2131230955;

    public final static int common_google_signin_btn_text_light_normal_background = 2131230956;

    public final static int design_fab_background = 2131230957;

    public final static int design_ic_visibility = 2131230958;

    public final static int design_ic_visibility_off = 2131230959;

    public final static int design_password_eye = 2131230960;

    public final static int design_snackbar_background = 2131230961;

    /**
     * The two googleg_ names open a sparser stretch. 2131231045 comes 84 above 2131230961, and the
     * ic_ names below also leave gaps, for instance from 2131231061 to 2131231072.
     */
    public final static int googleg_disabled_color_18 = 2131231045;

    public final static int googleg_standard_color_18 = 2131231046;

    public final static int ic_audio_browser_back = 2131231060;

    public final static int ic_audio_browser_library = 2131231061;

    public final static int ic_camera_audio = 2131231072;

    public final static int ic_cancel_loading = 2131231076;

    public final static int ic_category_placeholder = 2131231078;

    public final static int ic_clock_black_24dp = 2131231082;

    public final static int ic_default = 2131231087;

    public final static int ic_effect_normal = 2131231104;

    public final static int ic_effect_reload = 2131231105;

    public final static int ic_error_outline_white = 2131231115;

    /**
     * The twenty ic_icon names fill 2131231123 to 2131231142 in name order, not number order.
     * ic_icon1 is 2131231123, ic_icon10 through ic_icon19 take 2131231124 to 2131231133, and only
     * then comes ic_icon2. So ic_iconN cannot be computed as 2131231122 plus N: for N = 2 that
     * gives 2131231124, which is ic_icon10.
     */
    public final static int ic_icon1 = 2131231123;

    public final static int ic_icon10 = 2131231124;

    public final static int ic_icon11 = 2131231125;

    public final static int ic_icon12 = 2131231126;

    public final static int ic_icon13 = 2131231127;

    public final static int ic_icon14 = 2131231128;

    public final static int ic_icon15 = 2131231129;

    public final static int ic_icon16 = 2131231130;

    public final static int ic_icon17 = 2131231131;

    public final static int ic_icon18 = 2131231132;

    public final static int ic_icon19 = 2131231133;

    /**
     * Traced: ic_icon2 is 2131231134, eleven above ic_icon1, because the ten two-digit names
     * ic_icon10 to ic_icon19 sort between them. ic_icon20 then takes 2131231135, before ic_icon3
     * at 2131231136.
     */
    public final static int ic_icon2 = 2131231134;

    public final static int ic_icon20 = 2131231135;

    public final static int ic_icon3 = 2131231136;

    public final static int ic_icon4 = 2131231137;

    public final static int ic_icon5 = 2131231138;

    public final static int ic_icon6 = 2131231139;

    public final static int ic_icon7 = 2131231140;

    public final static int ic_icon8 = 2131231141;

    public final static int ic_icon9 = 2131231142;

    /**
     * The run stops after ic_icon9 at 2131231142. ic_keyboard_black_24dp is 2131231146, and the
     * chip names below resume at 2131231148.
     */
    public final static int ic_keyboard_black_24dp = 2131231146;

    public final static int ic_m3_chip_check = 2131231148;

    public final static int ic_m3_chip_checked_circle = 2131231149;

    public final static int ic_m3_chip_close = 2131231150;

    public final static int ic_mtrl_checked_circle = 2131231156;

    public final static int ic_mtrl_chip_checked_black = 2131231157;

    public final static int ic_mtrl_chip_checked_circle = 2131231158;

    public final static int ic_mtrl_chip_close_circle = 2131231159;

    public final static int ic_music_error_empty_list = 2131231160;

    public final static int ic_music_error_loading = 2131231161;

    public final static int ic_pause_track = 2131231168;

    public final static int ic_play_track = 2131231182;

    public final static int ic_selector_track_search = 2131231198;

    public final static int ic_track_error = 2131231223;

    public final static int ic_track_search = 2131231224;

    public final static int ic_track_search_a50 = 2131231225;

    /**
     * ic_triangle, at 2131231292, sits 67 above ic_track_search_a50 at 2131231225. The next name,
     * m3_appbar_background, is 47 higher again.
     */
    public final static int ic_triangle = 2131231292;

    /**
     * From m3_appbar_background to navigation_empty_icon the values are consecutive again,
     * 2131231339 to 2131231367. Eight m3_ names, ten material_ names, ten mtrl_ names and
     * navigation_empty_icon account for all 29 values.
     */
    public final static int m3_appbar_background = 2131231339;

    public final static int m3_popupmenu_background_overlay = 2131231340;

    public final static int m3_radiobutton_ripple = 2131231341;

    public final static int m3_selection_control_ripple = 2131231342;

    public final static int m3_tabs_background = 2131231343;

    public final static int m3_tabs_line_indicator = 2131231344;

    public final static int m3_tabs_rounded_line_indicator = 2131231345;

    public final static int m3_tabs_transparent_background = 2131231346;

    public final static int material_cursor_drawable = 2131231347;

    public final static int material_ic_calendar_black_24dp = 2131231348;

    public final static int material_ic_clear_black_24dp = 2131231349;

    public final static int material_ic_edit_black_24dp = 2131231350;

    public final static int material_ic_keyboard_arrow_left_black_24dp = 2131231351;

    public final static int material_ic_keyboard_arrow_next_black_24dp = 2131231352;

    public final static int material_ic_keyboard_arrow_previous_black_24dp = 2131231353;

    public final static int material_ic_keyboard_arrow_right_black_24dp = 2131231354;

    public final static int material_ic_menu_arrow_down_black_24dp = 2131231355;

    public final static int material_ic_menu_arrow_up_black_24dp = 2131231356;

    public final static int mtrl_dialog_background = 2131231357;

    public final static int mtrl_dropdown_arrow = 2131231358;

    public final static int mtrl_ic_arrow_drop_down = 2131231359;

    public final static int mtrl_ic_arrow_drop_up = 2131231360;

    public final static int mtrl_ic_cancel = 2131231361;

    public final static int mtrl_ic_error = 2131231362;

    public final static int mtrl_navigation_bar_item_background = 2131231363;

    public final static int mtrl_popupmenu_background = 2131231364;

    public final static int mtrl_popupmenu_background_overlay = 2131231365;

    public final static int mtrl_tabs_default_indicator = 2131231366;

    public final static int navigation_empty_icon = 2131231367;

    /**
     * The notification_ and notify_ names form the last long run, twelve values from 2131231381 to
     * 2131231392. It starts 14 above navigation_empty_icon.
     */
    public final static int notification_action_background = 2131231381;

    public final static int notification_bg = 2131231382;

    public final static int notification_bg_low = 2131231383;

    public final static int notification_bg_low_normal = 2131231384;

    public final static int notification_bg_low_pressed = 2131231385;

    public final static int notification_bg_normal = 2131231386;

    public final static int notification_bg_normal_pressed = 2131231387;

    public final static int notification_icon_background = 2131231388;

    public final static int notification_template_icon_bg = 2131231389;

    public final static int notification_template_icon_low_bg = 2131231390;

    public final static int notification_tile_bg = 2131231391;

    public final static int notify_panel_notification_icon_bg = 2131231392;

    /**
     * test_custom_background, at 2131231423, sits 31 above notify_panel_notification_icon_bg, and
     * the two tooltip_ names take the next two values.
     */
    public final static int test_custom_background = 2131231423;

    public final static int tooltip_frame_dark = 2131231424;

    /**
     * tooltip_frame_light, at 2131231425, is the largest value and 2131230763 the smallest, so
     * every value is positive and well below the int maximum of 2147483647. A switch using these
     * constants as case labels compiles only while every value stays distinct, so any added name
     * needs a value no other name uses.
     */
    public final static int tooltip_frame_light = 2131231425;
}
