/*
 * Holds string resource ids as public static final int fields, each annotated @StringRes, with
 * fixed numbers and no methods. Most fields take their literal inline and are constant expressions
 * that javac copies into callers. Twenty-three fields are blank finals assigned in the static
 * block at the end: titled_image_icon_cd_permanent, menu_item_paste, sixteen draft_alert fields
 * and five track_validation fields. Those twenty-three are read from this class at run time. The
 * region comments only group lines for editors and do not match the split between the two kinds of
 * field.
 */
package com.fenriro.sdk.core.ui;

import androidx.annotation.StringRes;

/**
 * Only static final fields are declared, so the class holds ids and nothing else, and no id can
 * change once the class is initialized.
 */
public final class StringResources {

    @StringRes
    public static final int appbar_scrolling_view_behavior = 2131886146;
    @StringRes
    public static final int bottom_sheet_behavior = 2131886179;
    @StringRes
    public static final int bottomsheet_action_expand_halfway = 2131886180;
    @StringRes
    public static final int character_counter_content_description = 2131886216;
    @StringRes
    public static final int character_counter_overflowed_content_description = 2131886217;
    @StringRes
    public static final int character_counter_pattern = 2131886218;
    @StringRes
    public static final int chip_text = 2131886219;
    @StringRes
    public static final int clear_text_end_icon_content_description = 2131886220;
    @StringRes
    public static final int error_icon_content_description = 2131886341;
    @StringRes
    public static final int exposed_dropdown_menu_content_description = 2131886420;
    @StringRes
    public static final int fab_transformation_scrim_behavior = 2131886421;
    @StringRes
    public static final int fab_transformation_sheet_behavior = 2131886422;
    @StringRes
    public static final int hide_bottom_view_on_scroll_behavior = 2131886451;
    @StringRes
    public static final int icon_content_description = 2131886452;
    @StringRes
    public static final int item_view_role_description = 2131886472;
    /**
     * The material_ fields here run from 2131886505 to 2131886524, one per line. The m3_ group
     * further down ends at 2131886504, directly below them in value though far away in the file.
     */
    @StringRes
    public static final int material_clock_display_divider = 2131886505;
    @StringRes
    public static final int material_clock_toggle_content_description = 2131886506;
    @StringRes
    public static final int material_hour_selection = 2131886507;
    @StringRes
    public static final int material_hour_suffix = 2131886508;
    @StringRes
    public static final int material_minute_selection = 2131886509;
    @StringRes
    public static final int material_minute_suffix = 2131886510;
    @StringRes
    public static final int material_motion_easing_accelerated = 2131886511;
    @StringRes
    public static final int material_motion_easing_decelerated = 2131886512;
    @StringRes
    public static final int material_motion_easing_emphasized = 2131886513;
    @StringRes
    public static final int material_motion_easing_linear = 2131886514;
    @StringRes
    public static final int material_motion_easing_standard = 2131886515;
    @StringRes
    public static final int material_slider_range_end = 2131886516;
    @StringRes
    public static final int material_slider_range_start = 2131886517;
    @StringRes
    public static final int material_timepicker_am = 2131886518;
    @StringRes
    public static final int material_timepicker_clock_mode_description = 2131886519;
    @StringRes
    public static final int material_timepicker_hour = 2131886520;
    @StringRes
    public static final int material_timepicker_minute = 2131886521;
    @StringRes
    public static final int material_timepicker_pm = 2131886522;
    @StringRes
    public static final int material_timepicker_select_time = 2131886523;
    @StringRes
    public static final int material_timepicker_text_input_mode_description = 2131886524;
    @StringRes
    public static final int password_toggle_content_description = 2131886578;
    @StringRes
    public static final int path_password_eye = 2131886579;
    @StringRes
    public static final int path_password_eye_mask_strike_through = 2131886580;
    @StringRes
    public static final int path_password_eye_mask_visible = 2131886581;
    @StringRes
    public static final int path_password_strike_through = 2131886582;
    /**
     * titled_image_icon_cd_empty (2131886632) and titled_image_icon_cd_resource (2131886634) are
     * inline constants. The field between them gets 2131886633 from the static block, so only that
     * one of the three is read at run time.
     */
    @StringRes
    public static final int titled_image_icon_cd_empty = 2131886632;
    /**
     * Blank final: the static block must assign it exactly once or compilation fails. It cannot be
     * used as a switch case label, since it is not a constant expression.
     */
    @StringRes
    public static final int titled_image_icon_cd_permanent;
    @StringRes
    public static final int titled_image_icon_cd_resource = 2131886634;

    /**
     * The mtrl_ fields from here to mtrl_timepicker_confirm hold 2131886532 through 2131886567,
     * each one above the previous.
     */
    @StringRes
    public static final int mtrl_badge_numberless_content_description = 2131886532;
    @StringRes
    public static final int mtrl_chip_close_icon_content_description = 2131886533;
    @StringRes
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886534;
    @StringRes
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886535;
    @StringRes
    public static final int mtrl_picker_a11y_next_month = 2131886536;
    @StringRes
    public static final int mtrl_picker_a11y_prev_month = 2131886537;
    @StringRes
    public static final int mtrl_picker_announce_current_selection = 2131886538;
    @StringRes
    public static final int mtrl_picker_cancel = 2131886539;
    @StringRes
    public static final int mtrl_picker_confirm = 2131886540;
    @StringRes
    public static final int mtrl_picker_date_header_selected = 2131886541;
    @StringRes
    public static final int mtrl_picker_date_header_title = 2131886542;
    @StringRes
    public static final int mtrl_picker_date_header_unselected = 2131886543;
    @StringRes
    public static final int mtrl_picker_day_of_week_column_header = 2131886544;
    @StringRes
    public static final int mtrl_picker_invalid_format = 2131886545;
    @StringRes
    public static final int mtrl_picker_invalid_format_example = 2131886546;
    @StringRes
    public static final int mtrl_picker_invalid_format_use = 2131886547;
    @StringRes
    public static final int mtrl_picker_invalid_range = 2131886548;
    @StringRes
    public static final int mtrl_picker_navigate_to_year_description = 2131886549;
    @StringRes
    public static final int mtrl_picker_out_of_range = 2131886550;
    @StringRes
    public static final int mtrl_picker_range_header_only_end_selected = 2131886551;
    @StringRes
    public static final int mtrl_picker_range_header_only_start_selected = 2131886552;
    @StringRes
    public static final int mtrl_picker_range_header_selected = 2131886553;
    @StringRes
    public static final int mtrl_picker_range_header_title = 2131886554;
    @StringRes
    public static final int mtrl_picker_range_header_unselected = 2131886555;
    @StringRes
    public static final int mtrl_picker_save = 2131886556;
    @StringRes
    public static final int mtrl_picker_text_input_date_hint = 2131886557;
    @StringRes
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886558;
    @StringRes
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886559;
    @StringRes
    public static final int mtrl_picker_text_input_day_abbr = 2131886560;
    @StringRes
    public static final int mtrl_picker_text_input_month_abbr = 2131886561;
    @StringRes
    public static final int mtrl_picker_text_input_year_abbr = 2131886562;
    @StringRes
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886563;
    @StringRes
    public static final int mtrl_picker_toggle_to_day_selection = 2131886564;
    @StringRes
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886565;
    @StringRes
    public static final int mtrl_picker_toggle_to_year_selection = 2131886566;
    @StringRes
    public static final int mtrl_timepicker_confirm = 2131886567;

    /**
     * The abc_ fields run from 2131886090 to 2131886116, one per line, in the same order as their
     * names.
     */
    @StringRes
    public static final int abc_action_bar_home_description = 2131886090;
    @StringRes
    public static final int abc_action_bar_up_description = 2131886091;
    @StringRes
    public static final int abc_action_menu_overflow_description = 2131886092;
    @StringRes
    public static final int abc_action_mode_done = 2131886093;
    @StringRes
    public static final int abc_activity_chooser_view_see_all = 2131886094;
    @StringRes
    public static final int abc_activitychooserview_choose_application = 2131886095;
    @StringRes
    public static final int abc_capital_off = 2131886096;
    @StringRes
    public static final int abc_capital_on = 2131886097;
    @StringRes
    public static final int abc_menu_alt_shortcut_label = 2131886098;
    @StringRes
    public static final int abc_menu_ctrl_shortcut_label = 2131886099;
    @StringRes
    public static final int abc_menu_delete_shortcut_label = 2131886100;
    @StringRes
    public static final int abc_menu_enter_shortcut_label = 2131886101;
    @StringRes
    public static final int abc_menu_function_shortcut_label = 2131886102;
    @StringRes
    public static final int abc_menu_meta_shortcut_label = 2131886103;
    @StringRes
    public static final int abc_menu_shift_shortcut_label = 2131886104;
    @StringRes
    public static final int abc_menu_space_shortcut_label = 2131886105;
    @StringRes
    public static final int abc_menu_sym_shortcut_label = 2131886106;
    @StringRes
    public static final int abc_prepend_shortcut_label = 2131886107;
    @StringRes
    public static final int abc_search_hint = 2131886108;
    @StringRes
    public static final int abc_searchview_description_clear = 2131886109;
    @StringRes
    public static final int abc_searchview_description_query = 2131886110;
    @StringRes
    public static final int abc_searchview_description_search = 2131886111;
    @StringRes
    public static final int abc_searchview_description_submit = 2131886112;
    @StringRes
    public static final int abc_searchview_description_voice = 2131886113;
    @StringRes
    public static final int abc_shareactionprovider_share_with = 2131886114;
    @StringRes
    public static final int abc_shareactionprovider_share_with_application = 2131886115;
    @StringRes
    public static final int abc_toolbar_collapse_description = 2131886116;
    @StringRes
    public static final int search_menu_title = 2131886611;
    @StringRes
    public static final int status_bar_notification_info_overflow = 2131886623;
    /**
     * Four draft_alert fields are declared here, before the Drafts region opens, and they are
     * blank finals like those inside it. The region markers do not gather all draft ids in one
     * place.
     */
    @StringRes
    public static final int draft_alert_restore;
    @StringRes
    public static final int draft_alert_restore_desc;
    @StringRes
    public static final int draft_alert_restore_positive;
    @StringRes
    public static final int draft_alert_remove;
    /**
     * Unlike the draft_alert fields around it, this one is an inline constant, so callers hold
     * 2131886531 directly.
     */
    @StringRes
    public static final int msg_draft_saved = 2131886531;

    // region Drafts
    @StringRes
    public static final int draft_alert_restore_negative;
    @StringRes
    public static final int draft_alert_update;
    @StringRes
    public static final int draft_alert_update_positive;
    @StringRes
    public static final int draft_alert_remove_desc;
    @StringRes
    public static final int draft_alert_save;
    @StringRes
    public static final int draft_alert_save_positive;
    @StringRes
    public static final int draft_alert_delete_positive;
    @StringRes
    public static final int draft_alert_update_desc;
    /**
     * Sits in the Drafts region as a blank final. The static block assigns it 2131886526, a number
     * well away from the draft_alert range.
     */
    @StringRes
    public static final int menu_item_paste;
    @StringRes
    public static final int draft_alert_update_negative;
    @StringRes
    public static final int draft_alert_remove_negative;
    /**
     * An inline constant inside the Drafts region. Its value, 2131886133, lies far from the
     * draft_alert ids assigned in the static block.
     */
    @StringRes
    public static final int alert_loading = 2131886133;
    @StringRes
    public static final int draft_alert_save_desc;
    @StringRes
    public static final int draft_alert_save_negative;
    // endregion

    @StringRes
    public static final int m3_ref_typeface_brand_display_regular = 2131886480;
    @StringRes
    public static final int m3_ref_typeface_brand_medium = 2131886481;
    @StringRes
    public static final int m3_ref_typeface_brand_regular = 2131886482;
    @StringRes
    public static final int m3_ref_typeface_plain_medium = 2131886483;
    @StringRes
    public static final int m3_ref_typeface_plain_regular = 2131886484;
    @StringRes
    public static final int m3_sys_motion_easing_accelerated = 2131886485;
    @StringRes
    public static final int m3_sys_motion_easing_decelerated = 2131886486;
    @StringRes
    public static final int m3_sys_motion_easing_emphasized = 2131886487;
    @StringRes
    public static final int m3_sys_motion_easing_linear = 2131886488;
    @StringRes
    public static final int m3_sys_motion_easing_standard = 2131886489;
    @StringRes
    public static final int m3_sys_typescale_body_large_font = 2131886490;
    @StringRes
    public static final int m3_sys_typescale_body_medium_font = 2131886491;
    @StringRes
    public static final int m3_sys_typescale_body_small_font = 2131886492;
    @StringRes
    public static final int m3_sys_typescale_display_large_font = 2131886493;
    @StringRes
    public static final int m3_sys_typescale_display_medium_font = 2131886494;
    @StringRes
    public static final int m3_sys_typescale_display_small_font = 2131886495;
    @StringRes
    public static final int m3_sys_typescale_headline_large_font = 2131886496;
    @StringRes
    public static final int m3_sys_typescale_headline_medium_font = 2131886497;
    @StringRes
    public static final int m3_sys_typescale_headline_small_font = 2131886498;
    @StringRes
    public static final int m3_sys_typescale_label_large_font = 2131886499;
    @StringRes
    public static final int m3_sys_typescale_label_medium_font = 2131886500;
    @StringRes
    public static final int m3_sys_typescale_label_small_font = 2131886501;
    @StringRes
    public static final int m3_sys_typescale_title_large_font = 2131886502;
    @StringRes
    public static final int m3_sys_typescale_title_medium_font = 2131886503;
    @StringRes
    public static final int m3_sys_typescale_title_small_font = 2131886504;

    // region Exceptions
    @StringRes
    public static final int err_no_space_left = 2131886329;
    @StringRes
    public static final int exception_msg_mask_is_not_available = 2131886353;
    @StringRes
    public static final int exception_msg_mask_is_not_found = 2131886354;
    @StringRes
    public static final int exception_msg_network_unavailable = 2131886355;
    @StringRes
    public static final int exception_msg_no_space_left = 2131886356;
    @StringRes
    public static final int exception_msg_server_is_not_available = 2131886357;
    @StringRes
    public static final int exception_msg_unknown_error = 2131886358;
    // endregion

    // region Track validation
    @StringRes
    public static final int track_validation_error_broken;
    @StringRes
    public static final int track_validation_error_min_duration;
    @StringRes
    public static final int track_validation_error_network_uri;
    @StringRes
    public static final int track_validation_error_not_supported;
    @StringRes
    public static final int track_validation_error_path;
    // endregion

    // region Permissions
    @StringRes
    public static final int permission_dialog_allow = 2131886584;
    @StringRes
    public static final int permission_dialog_settings = 2131886585;
    // endregion

    // Assigned here so that these values are not compile-time constants
    static {
        // Runs once during class initialization, which a read of any blank final here triggers but
        // a read of an inline constant does not. The sixteen draft_alert assignments are listed
        // alphabetically, and in that order their values rise by one, from 2131886272 for
        // delete_positive to 2131886287 for update_positive.
        draft_alert_delete_positive = 2131886272;
        draft_alert_remove = 2131886273;
        draft_alert_remove_desc = 2131886274;
        draft_alert_remove_negative = 2131886275;
        draft_alert_restore = 2131886276;
        draft_alert_restore_desc = 2131886277;
        draft_alert_restore_negative = 2131886278;
        draft_alert_restore_positive = 2131886279;
        draft_alert_save = 2131886280;
        draft_alert_save_desc = 2131886281;
        draft_alert_save_negative = 2131886282;
        draft_alert_save_positive = 2131886283;
        draft_alert_update = 2131886284;
        draft_alert_update_desc = 2131886285;
        draft_alert_update_negative = 2131886286;
        draft_alert_update_positive = 2131886287;
        menu_item_paste = 2131886526;
        // 2131886633 falls exactly between the inline values of titled_image_icon_cd_empty and
        // titled_image_icon_cd_resource.
        titled_image_icon_cd_permanent = 2131886633;
        // The five track_validation assignments are in alphabetical order and take 2131886638 to
        // 2131886642, one apart.
        track_validation_error_broken = 2131886638;
        track_validation_error_min_duration = 2131886639;
        track_validation_error_network_uri = 2131886640;
        track_validation_error_not_supported = 2131886641;
        track_validation_error_path = 2131886642;
    }
}
