/*
 * Holds named int identifiers as static final fields of one class, so callers refer to a value by
 * field name instead of by a raw number. Most fields have initializers and are compile-time
 * constants, which the Java compiler copies into any class that reads them. Nine fields are blank
 * finals that get their values only in the static block at the end, so every read of one of those
 * goes through this class and first causes that block to run. The class declares no methods and no
 * instance fields, so it exists only to supply these values.
 */
package com.fenriro.sdk.resources3;

public final class StringIds {

    /**
     * Declared without an initializer, so it is not a constant variable: the static block below
     * assigns it 2131886328, the compiler requires exactly one such assignment, and unlike the
     * initialized fields it cannot be used as a switch case label.
     */
    public static final int err_gallery_broken_file;
    /**
     * A constant variable, so other classes compile the literal 2131886427 into their own code;
     * changing it here has no effect on those callers until they are recompiled, and reading it
     * does not trigger this class's initialization.
     */
    public static final int gallery = 2131886427;
    /**
     * Its value 2131886430 falls between gallery_album_untitled (2131886429) and
     * gallery_empty_image_list (2131886431), which are assigned in the static block: the gallery_*
     * ids run from 2131886427 to 2131886437 in alphabetical order of their names, not in
     * declaration order.
     */
    public static final int gallery_drafts = 2131886430;
    /**
     * Its value 2131886292 lies after drafts_empty_description, drafts_options_remove and
     * drafts_options_subtitle (2131886288 to 2131886290), even though it is declared before them.
     */
    public static final int drafts_title = 2131886292;

    /**
     * Separate from exception_msg_no_space_left (2131886356) further down, so code that compares
     * ids must use the exact field it was handed; the two names are not interchangeable.
     */
    public static final int err_no_space_left = 2131886329;
    /**
     * This field and the seven gallery fields after it have no value until the static block runs;
     * there, for example, gallery_empty_image_list gets 2131886431 and gallery_empty_media_list
     * gets 2131886432, even though media_list is declared first.
     */
    public static final int gallery_album_all_media;
    public static final int gallery_album_untitled;
    public static final int gallery_tab_title_image;
    public static final int gallery_tab_title_video;
    public static final int gallery_empty_media_list;
    public static final int gallery_empty_image_list;
    public static final int gallery_empty_video_list;
    public static final int gallery_selection_count_default;

    /**
     * Its value 2131886434 sits between gallery_empty_video_list (2131886433) and
     * gallery_selection_count_default (2131886435).
     */
    public static final int gallery_next = 2131886434;

    public static final int alert_loading = 2131886133;
    /**
     * From this field through abc_toolbar_collapse_description, the values rise by exactly one
     * from 2131886090 to 2131886116 in alphabetical order of the names. For example,
     * abc_activity_chooser_view_see_all (2131886094) comes before
     * abc_activitychooserview_choose_application (2131886095) because '_' sorts before 'c'.
     */
    public static final int abc_action_bar_home_description = 2131886090;
    public static final int abc_action_bar_up_description = 2131886091;
    public static final int abc_action_menu_overflow_description = 2131886092;
    public static final int abc_action_mode_done = 2131886093;
    public static final int abc_activity_chooser_view_see_all = 2131886094;
    public static final int abc_activitychooserview_choose_application = 2131886095;
    public static final int abc_capital_off = 2131886096;
    public static final int abc_capital_on = 2131886097;
    public static final int abc_menu_alt_shortcut_label = 2131886098;
    public static final int abc_menu_ctrl_shortcut_label = 2131886099;
    public static final int abc_menu_delete_shortcut_label = 2131886100;
    public static final int abc_menu_enter_shortcut_label = 2131886101;
    public static final int abc_menu_function_shortcut_label = 2131886102;
    public static final int abc_menu_meta_shortcut_label = 2131886103;
    public static final int abc_menu_shift_shortcut_label = 2131886104;
    public static final int abc_menu_space_shortcut_label = 2131886105;
    public static final int abc_menu_sym_shortcut_label = 2131886106;
    public static final int abc_prepend_shortcut_label = 2131886107;
    public static final int abc_search_hint = 2131886108;
    public static final int abc_searchview_description_clear = 2131886109;
    public static final int abc_searchview_description_query = 2131886110;
    public static final int abc_searchview_description_search = 2131886111;
    public static final int abc_searchview_description_submit = 2131886112;
    public static final int abc_searchview_description_voice = 2131886113;
    public static final int abc_shareactionprovider_share_with = 2131886114;
    public static final int abc_shareactionprovider_share_with_application = 2131886115;
    public static final int abc_toolbar_collapse_description = 2131886116;
    /**
     * From here to clear_text_end_icon_content_description the values are not consecutive
     * (2131886146, then 2131886179), so no value here can be derived from its neighbour.
     */
    public static final int appbar_scrolling_view_behavior = 2131886146;
    public static final int bottom_sheet_behavior = 2131886179;
    public static final int bottomsheet_action_expand_halfway = 2131886180;
    public static final int character_counter_content_description = 2131886216;
    public static final int character_counter_overflowed_content_description = 2131886217;
    public static final int character_counter_pattern = 2131886218;
    public static final int chip_text = 2131886219;
    public static final int clear_text_end_icon_content_description = 2131886220;

    /**
     * The 16 draft_alert_* fields take the values 2131886272 to 2131886287, one each.
     * draft_alert_delete_positive holds the lowest of these, 2131886272, even though it is
     * declared fourth, because its name sorts first.
     */
    public static final int draft_alert_remove = 2131886273;
    public static final int draft_alert_remove_desc = 2131886274;
    public static final int draft_alert_remove_negative = 2131886275;
    public static final int draft_alert_delete_positive = 2131886272;
    public static final int draft_alert_restore = 2131886276;
    public static final int draft_alert_restore_desc = 2131886277;
    public static final int draft_alert_restore_negative = 2131886278;
    public static final int draft_alert_restore_positive = 2131886279;
    public static final int draft_alert_save = 2131886280;
    public static final int draft_alert_save_desc = 2131886281;
    public static final int draft_alert_save_negative = 2131886282;
    public static final int draft_alert_save_positive = 2131886283;
    public static final int draft_alert_update = 2131886284;
    public static final int draft_alert_update_desc = 2131886285;
    public static final int draft_alert_update_negative = 2131886286;
    public static final int draft_alert_update_positive = 2131886287;

    /**
     * These values continue directly from draft_alert_update_positive (2131886287) with
     * 2131886288, 2131886289 and 2131886290.
     */
    public static final int drafts_empty_description = 2131886288;
    public static final int drafts_options_remove = 2131886289;
    public static final int drafts_options_subtitle = 2131886290;

    /**
     * The six exception_msg_* fields that follow take the consecutive values 2131886353 to
     * 2131886358 in alphabetical order; error_icon_content_description at 2131886341 stands apart
     * from them.
     */
    public static final int error_icon_content_description = 2131886341;
    public static final int exception_msg_mask_is_not_available = 2131886353;
    public static final int exception_msg_mask_is_not_found = 2131886354;
    public static final int exception_msg_network_unavailable = 2131886355;
    public static final int exception_msg_no_space_left = 2131886356;
    public static final int exception_msg_server_is_not_available = 2131886357;
    public static final int exception_msg_unknown_error = 2131886358;
    public static final int exposed_dropdown_menu_content_description = 2131886420;
    public static final int fab_transformation_scrim_behavior = 2131886421;
    public static final int fab_transformation_sheet_behavior = 2131886422;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886451;
    public static final int icon_content_description = 2131886452;
    public static final int item_view_role_description = 2131886472;
    /**
     * The 25 m3_* fields take the consecutive values 2131886480 to 2131886504: the typeface
     * entries 480 to 484, easing 485 to 489 and typescale 490 to 504 (last three digits).
     */
    public static final int m3_ref_typeface_brand_display_regular = 2131886480;
    public static final int m3_ref_typeface_brand_medium = 2131886481;
    public static final int m3_ref_typeface_brand_regular = 2131886482;
    public static final int m3_ref_typeface_plain_medium = 2131886483;
    public static final int m3_ref_typeface_plain_regular = 2131886484;
    public static final int m3_sys_motion_easing_accelerated = 2131886485;
    public static final int m3_sys_motion_easing_decelerated = 2131886486;
    public static final int m3_sys_motion_easing_emphasized = 2131886487;
    public static final int m3_sys_motion_easing_linear = 2131886488;
    public static final int m3_sys_motion_easing_standard = 2131886489;
    public static final int m3_sys_typescale_body_large_font = 2131886490;
    public static final int m3_sys_typescale_body_medium_font = 2131886491;
    public static final int m3_sys_typescale_body_small_font = 2131886492;
    public static final int m3_sys_typescale_display_large_font = 2131886493;
    public static final int m3_sys_typescale_display_medium_font = 2131886494;
    public static final int m3_sys_typescale_display_small_font = 2131886495;
    public static final int m3_sys_typescale_headline_large_font = 2131886496;
    public static final int m3_sys_typescale_headline_medium_font = 2131886497;
    public static final int m3_sys_typescale_headline_small_font = 2131886498;
    public static final int m3_sys_typescale_label_large_font = 2131886499;
    public static final int m3_sys_typescale_label_medium_font = 2131886500;
    public static final int m3_sys_typescale_label_small_font = 2131886501;
    public static final int m3_sys_typescale_title_large_font = 2131886502;
    public static final int m3_sys_typescale_title_medium_font = 2131886503;
    public static final int m3_sys_typescale_title_small_font = 2131886504;
    /**
     * The material_* values run without gaps from 2131886505 to 2131886524, and menu_item_paste
     * then follows at 2131886526.
     */
    public static final int material_clock_display_divider = 2131886505;
    public static final int material_clock_toggle_content_description = 2131886506;
    public static final int material_hour_selection = 2131886507;
    public static final int material_hour_suffix = 2131886508;
    public static final int material_minute_selection = 2131886509;
    public static final int material_minute_suffix = 2131886510;
    public static final int material_motion_easing_accelerated = 2131886511;
    public static final int material_motion_easing_decelerated = 2131886512;
    public static final int material_motion_easing_emphasized = 2131886513;
    public static final int material_motion_easing_linear = 2131886514;
    public static final int material_motion_easing_standard = 2131886515;
    public static final int material_slider_range_end = 2131886516;
    public static final int material_slider_range_start = 2131886517;
    public static final int material_timepicker_am = 2131886518;
    public static final int material_timepicker_clock_mode_description = 2131886519;
    public static final int material_timepicker_hour = 2131886520;
    public static final int material_timepicker_minute = 2131886521;
    public static final int material_timepicker_pm = 2131886522;
    public static final int material_timepicker_select_time = 2131886523;
    public static final int material_timepicker_text_input_mode_description = 2131886524;
    public static final int menu_item_paste = 2131886526;
    /**
     * The mtrl_* fields through mtrl_timepicker_confirm take the consecutive values 2131886532 to
     * 2131886567, ordered by name; for example, mtrl_picker_cancel is 2131886539 and
     * mtrl_picker_confirm is 2131886540.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886532;
    public static final int mtrl_chip_close_icon_content_description = 2131886533;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886534;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886535;
    public static final int mtrl_picker_a11y_next_month = 2131886536;
    public static final int mtrl_picker_a11y_prev_month = 2131886537;
    public static final int mtrl_picker_announce_current_selection = 2131886538;
    public static final int mtrl_picker_cancel = 2131886539;
    public static final int mtrl_picker_confirm = 2131886540;
    public static final int mtrl_picker_date_header_selected = 2131886541;
    public static final int mtrl_picker_date_header_title = 2131886542;
    public static final int mtrl_picker_date_header_unselected = 2131886543;
    public static final int mtrl_picker_day_of_week_column_header = 2131886544;
    public static final int mtrl_picker_invalid_format = 2131886545;
    public static final int mtrl_picker_invalid_format_example = 2131886546;
    public static final int mtrl_picker_invalid_format_use = 2131886547;
    public static final int mtrl_picker_invalid_range = 2131886548;
    public static final int mtrl_picker_navigate_to_year_description = 2131886549;
    public static final int mtrl_picker_out_of_range = 2131886550;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886551;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886552;
    public static final int mtrl_picker_range_header_selected = 2131886553;
    public static final int mtrl_picker_range_header_title = 2131886554;
    public static final int mtrl_picker_range_header_unselected = 2131886555;
    public static final int mtrl_picker_save = 2131886556;
    public static final int mtrl_picker_text_input_date_hint = 2131886557;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886558;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886559;
    public static final int mtrl_picker_text_input_day_abbr = 2131886560;
    public static final int mtrl_picker_text_input_month_abbr = 2131886561;
    public static final int mtrl_picker_text_input_year_abbr = 2131886562;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886563;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886564;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886565;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886566;
    public static final int mtrl_timepicker_confirm = 2131886567;
    /**
     * password_toggle_content_description is 2131886578, and the four path_password_* fields after
     * it continue at 2131886579 to 2131886582.
     */
    public static final int password_toggle_content_description = 2131886578;
    public static final int path_password_eye = 2131886579;
    public static final int path_password_eye_mask_strike_through = 2131886580;
    public static final int path_password_eye_mask_visible = 2131886581;
    public static final int path_password_strike_through = 2131886582;
    public static final int search_menu_title = 2131886611;
    public static final int status_bar_notification_info_overflow = 2131886623;

    /**
     * Declaration order differs from value order here: path is declared first but holds the
     * highest value, 2131886642, while broken (2131886638), min_duration (2131886639), network_uri
     * (2131886640) and not_supported (2131886641) follow the alphabetical order of the names.
     */
    public static final int track_validation_error_path = 2131886642;
    public static final int track_validation_error_network_uri = 2131886640;
    public static final int track_validation_error_not_supported = 2131886641;
    public static final int track_validation_error_broken = 2131886638;
    public static final int track_validation_error_min_duration = 2131886639;


    /**
     * Its value 2131886531 falls between menu_item_paste (2131886526) and
     * mtrl_badge_numberless_content_description (2131886532), not next to the draft_* groups.
     */
    public static final int msg_draft_saved = 2131886531;

    /**
     * The two permission_dialog_* fields take the adjacent values 2131886584 and 2131886585.
     */
    public static final int permission_dialog_allow = 2131886584;
    public static final int permission_dialog_settings = 2131886585;

    /**
     * The three titled_image_icon_cd_* fields take the values 2131886632 to 2131886634 in
     * alphabetical order: empty, permanent, resource.
     */
    public static final int titled_image_icon_cd_empty = 2131886632;
    public static final int titled_image_icon_cd_permanent = 2131886633;
    public static final int titled_image_icon_cd_resource = 2131886634;

    static {
        // This block runs once, when the class is initialized, for example on the first read of
        // any of the nine blank finals. It must assign each of them exactly once, and the compiler
        // rejects a missed or repeated assignment. The statements here follow the alphabetical
        // order of the names, not the order in which the fields are declared above.
        err_gallery_broken_file = 2131886328;
        gallery_album_all_media = 2131886428;
        gallery_album_untitled = 2131886429;
        gallery_empty_image_list = 2131886431;
        gallery_empty_media_list = 2131886432;
        gallery_empty_video_list = 2131886433;
        gallery_selection_count_default = 2131886435;
        gallery_tab_title_image = 2131886436;
        // At 2131886437 this is the highest gallery_* value, and it closes the run that begins
        // with gallery at 2131886427.
        gallery_tab_title_video = 2131886437;
    }

}
