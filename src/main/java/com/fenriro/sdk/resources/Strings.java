/*
 * Holds integer identifiers of Android string resources as static final int fields, each marked
 * with androidx @StringRes so that Android lint can flag one of them being passed where another
 * kind of resource id is expected. The class has no methods, and no code in it reads or changes a
 * field. The fields come in two kinds. Those initialized in their own declaration are compile-time
 * constants. The rest are blank finals that the static block fills once, when the class is first
 * initialized. Taken in declaration order, the values strictly increase, with gaps in some places,
 * so no two fields share an id.
 */
package com.fenriro.sdk.resources;

import androidx.annotation.StringRes;

/**
 * Final, with only static members. Once class initialization has finished, every field holds one
 * fixed value for the life of the class loader.
 */
public final class Strings {
  /**
   * Fields initialized in their declaration, like this one, are compile-time constants. javac
   * copies the literal into every class that references them, so a caller compiled against an
   * older value keeps it until it is recompiled, and reading the field never triggers
   * initialization of Strings. The 27 abc_ fields take the 27 consecutive values 2131886090
   * through 2131886116, one per field in declaration order.
   */
  @StringRes public static final int abc_action_bar_home_description = 2131886090;
  @StringRes public static final int abc_action_bar_up_description = 2131886091;
  @StringRes public static final int abc_action_menu_overflow_description = 2131886092;
  @StringRes public static final int abc_action_mode_done = 2131886093;
  @StringRes public static final int abc_activity_chooser_view_see_all = 2131886094;
  @StringRes public static final int abc_activitychooserview_choose_application = 2131886095;
  @StringRes public static final int abc_capital_off = 2131886096;
  @StringRes public static final int abc_capital_on = 2131886097;
  @StringRes public static final int abc_menu_alt_shortcut_label = 2131886098;
  @StringRes public static final int abc_menu_ctrl_shortcut_label = 2131886099;
  @StringRes public static final int abc_menu_delete_shortcut_label = 2131886100;
  @StringRes public static final int abc_menu_enter_shortcut_label = 2131886101;
  @StringRes public static final int abc_menu_function_shortcut_label = 2131886102;
  @StringRes public static final int abc_menu_meta_shortcut_label = 2131886103;
  @StringRes public static final int abc_menu_shift_shortcut_label = 2131886104;
  @StringRes public static final int abc_menu_space_shortcut_label = 2131886105;
  @StringRes public static final int abc_menu_sym_shortcut_label = 2131886106;
  @StringRes public static final int abc_prepend_shortcut_label = 2131886107;
  @StringRes public static final int abc_search_hint = 2131886108;
  @StringRes public static final int abc_searchview_description_clear = 2131886109;
  @StringRes public static final int abc_searchview_description_query = 2131886110;
  @StringRes public static final int abc_searchview_description_search = 2131886111;
  @StringRes public static final int abc_searchview_description_submit = 2131886112;
  @StringRes public static final int abc_searchview_description_voice = 2131886113;
  @StringRes public static final int abc_shareactionprovider_share_with = 2131886114;
  @StringRes public static final int abc_shareactionprovider_share_with_application = 2131886115;
  @StringRes public static final int abc_toolbar_collapse_description = 2131886116;
  /**
   * This is a blank final, with no initializer here. The language requires the static block to
   * assign it exactly once, and omitting that assignment or repeating it is a compile error. Its
   * value, 2131886128, follows abc_toolbar_collapse_description's 2131886116, and none of the
   * eleven numbers in between belongs to any field.
   */
  @StringRes public static final int alert_delete_video_desc;
  @StringRes public static final int alert_delete_video_message;
  @StringRes public static final int alert_delete_video_negative;
  @StringRes public static final int alert_delete_video_positive;
  /**
   * alert_loading is a constant, 2131886133, even though the alert_ fields around it are blank
   * finals, so the kind is chosen per field and not per name prefix. A switch case label or an
   * annotation value can use this field but not its neighbours, because they are not constant
   * expressions.
   */
  @StringRes public static final int alert_loading = 2131886133;
  @StringRes public static final int alert_reset_all_desc;
  @StringRes public static final int alert_reset_all_message;
  @StringRes public static final int alert_reset_all_negative;
  @StringRes public static final int alert_reset_all_positive;
  @StringRes public static final int alert_save_video_chunk_desc;
  @StringRes public static final int alert_save_video_chunk_message;
  @StringRes public static final int alert_save_video_negative;
  @StringRes public static final int alert_save_video_positive;
  @StringRes public static final int appbar_scrolling_view_behavior = 2131886146;
  /**
   * The background_effect_ fields cover 2131886171 to 2131886177 without a gap, yet only
   * empty_view and permission_btn are constants; the other five are assigned in the static block.
   * The next field continues the run at 2131886178.
   */
  @StringRes public static final int background_effect_empty_view = 2131886171;
  @StringRes public static final int background_effect_invalid_file;
  @StringRes public static final int background_effect_list_hint;
  @StringRes public static final int background_effect_list_permission;
  @StringRes public static final int background_effect_max_video_length;
  @StringRes public static final int background_effect_permission_btn = 2131886176;
  @StringRes public static final int background_effect_unsupported_video;
  @StringRes public static final int fenriro_token = 2131886178;
  @StringRes public static final int bottom_sheet_behavior = 2131886179;
  @StringRes public static final int bottomsheet_action_expand_halfway = 2131886180;
  /**
   * The run 2131886182 to 2131886186 mixes both kinds. camera_alert_negative and
   * camera_alert_positive are constants, camera_mode_back and camera_mode_front at 2131886184 and
   * 2131886185 are blank finals, and camera_next is again a constant. 2131886181 is taken by no
   * field here.
   */
  @StringRes public static final int camera_alert_negative = 2131886182;
  @StringRes public static final int camera_alert_positive = 2131886183;
  @StringRes public static final int camera_mode_back;
  @StringRes public static final int camera_mode_front;
  @StringRes public static final int camera_next = 2131886186;
  @StringRes public static final int character_counter_content_description = 2131886216;
  @StringRes public static final int character_counter_overflowed_content_description = 2131886217;
  @StringRes public static final int character_counter_pattern = 2131886218;
  @StringRes public static final int chip_text = 2131886219;
  @StringRes public static final int clear_text_end_icon_content_description = 2131886220;
  /**
   * The 18 common_ fields hold the 18 consecutive constants 2131886222 through 2131886239, with no
   * blank final among them.
   */
  @StringRes public static final int common_google_play_services_enable_button = 2131886222;
  @StringRes public static final int common_google_play_services_enable_text = 2131886223;
  @StringRes public static final int common_google_play_services_enable_title = 2131886224;
  @StringRes public static final int common_google_play_services_install_button = 2131886225;
  @StringRes public static final int common_google_play_services_install_text = 2131886226;
  @StringRes public static final int common_google_play_services_install_title = 2131886227;
  @StringRes public static final int common_google_play_services_notification_channel_name = 2131886228;
  @StringRes public static final int common_google_play_services_notification_ticker = 2131886229;
  @StringRes public static final int common_google_play_services_unknown_issue = 2131886230;
  @StringRes public static final int common_google_play_services_unsupported_text = 2131886231;
  @StringRes public static final int common_google_play_services_update_button = 2131886232;
  @StringRes public static final int common_google_play_services_update_text = 2131886233;
  @StringRes public static final int common_google_play_services_update_title = 2131886234;
  @StringRes public static final int common_google_play_services_updating_text = 2131886235;
  @StringRes public static final int common_google_play_services_wear_update_text = 2131886236;
  @StringRes public static final int common_open_on_phone = 2131886237;
  @StringRes public static final int common_signin_button_text = 2131886238;
  @StringRes public static final int common_signin_button_text_long = 2131886239;
  /**
   * The control_description_ values skip numbers, so the ids here are not dense. After beauty's
   * 2131886243, the next constants are 2131886246, 2131886248 and 2131886250, and the blank finals
   * camera_draft_close, camera_normal_close and music take 2131886244, 2131886245 and 2131886252.
   */
  @StringRes public static final int control_description_beauty = 2131886243;
  @StringRes public static final int control_description_camera_draft_close;
  @StringRes public static final int control_description_camera_normal_close;
  @StringRes public static final int control_description_color = 2131886246;
  @StringRes public static final int control_description_flashlight = 2131886248;
  @StringRes public static final int control_description_mask = 2131886250;
  @StringRes public static final int control_description_music;
  @StringRes public static final int control_description_mute = 2131886254;
  @StringRes public static final int control_description_pip = 2131886255;
  @StringRes public static final int control_description_speed = 2131886257;
  @StringRes public static final int control_description_switch = 2131886259;
  @StringRes public static final int control_description_timer = 2131886262;
  /**
   * The 16 draft_alert_ fields take exactly the 16 values 2131886272 through 2131886287, all of
   * them constants, so each referencing class carries its own copy of these numbers.
   */
  @StringRes public static final int draft_alert_delete_positive = 2131886272;
  @StringRes public static final int draft_alert_remove = 2131886273;
  @StringRes public static final int draft_alert_remove_desc = 2131886274;
  @StringRes public static final int draft_alert_remove_negative = 2131886275;
  @StringRes public static final int draft_alert_restore = 2131886276;
  @StringRes public static final int draft_alert_restore_desc = 2131886277;
  @StringRes public static final int draft_alert_restore_negative = 2131886278;
  @StringRes public static final int draft_alert_restore_positive = 2131886279;
  @StringRes public static final int draft_alert_save = 2131886280;
  @StringRes public static final int draft_alert_save_desc = 2131886281;
  @StringRes public static final int draft_alert_save_negative = 2131886282;
  @StringRes public static final int draft_alert_save_positive = 2131886283;
  @StringRes public static final int draft_alert_update = 2131886284;
  @StringRes public static final int draft_alert_update_desc = 2131886285;
  @StringRes public static final int draft_alert_update_negative = 2131886286;
  @StringRes public static final int draft_alert_update_positive = 2131886287;
  /**
   * drafts_popup_hint and the three err_no_ fields that follow are blank finals, at 2131886291 and
   * 2131886329 to 2131886331. Their values live only in the static block.
   */
  @StringRes public static final int drafts_popup_hint;
  @StringRes public static final int err_no_space_left;
  @StringRes public static final int err_no_space_left_recording;
  @StringRes public static final int err_no_time_left;
  /**
   * This constant, 2131886341, sits between the blank err_no_ group and the blank exception_msg_
   * group. It is the only field in that stretch whose number is copied into callers at compile
   * time.
   */
  @StringRes public static final int error_icon_content_description = 2131886341;
  /**
   * The six exception_msg_ fields are blank finals at 2131886353 through 2131886358. Because
   * callers read them at run time, a new number assigned in the static block takes effect without
   * recompiling those callers, which is not the case for the constant fields.
   */
  @StringRes public static final int exception_msg_mask_is_not_available;
  @StringRes public static final int exception_msg_mask_is_not_found;
  @StringRes public static final int exception_msg_network_unavailable;
  @StringRes public static final int exception_msg_no_space_left;
  @StringRes public static final int exception_msg_server_is_not_available;
  @StringRes public static final int exception_msg_unknown_error;
  @StringRes public static final int exposed_dropdown_menu_content_description = 2131886420;
  @StringRes public static final int fab_transformation_scrim_behavior = 2131886421;
  @StringRes public static final int fab_transformation_sheet_behavior = 2131886422;
  /**
   * The hands_free_ fields alternate between kinds. record_button_text at 2131886443 is a
   * constant, timeline_duration_formater at 2131886444 is blank, the timeline hint and label at
   * 2131886445 and 2131886446 are constants, timer_duration_formater at 2131886447 is blank,
   * timer_label at 2131886448 is a constant, and timer_off at 2131886449 is blank.
   */
  @StringRes public static final int hands_free_record_button_text = 2131886443;
  @StringRes public static final int hands_free_timeline_duration_formater;
  @StringRes public static final int hands_free_timeline_hint = 2131886445;
  @StringRes public static final int hands_free_timeline_label = 2131886446;
  @StringRes public static final int hands_free_timer_duration_formater;
  @StringRes public static final int hands_free_timer_label = 2131886448;
  @StringRes public static final int hands_free_timer_off;
  @StringRes public static final int hide_bottom_view_on_scroll_behavior = 2131886451;
  @StringRes public static final int icon_content_description = 2131886452;
  @StringRes public static final int item_view_role_description = 2131886472;
  @StringRes public static final int label_camera_effects_luts;
  @StringRes public static final int label_camera_effects_mask;
  /**
   * The 25 m3_ fields are the 25 consecutive constants 2131886480 through 2131886504, continuing
   * without a gap from label_camera_effects_mask's 2131886474 only after a skip of five numbers.
   */
  @StringRes public static final int m3_ref_typeface_brand_display_regular = 2131886480;
  @StringRes public static final int m3_ref_typeface_brand_medium = 2131886481;
  @StringRes public static final int m3_ref_typeface_brand_regular = 2131886482;
  @StringRes public static final int m3_ref_typeface_plain_medium = 2131886483;
  @StringRes public static final int m3_ref_typeface_plain_regular = 2131886484;
  @StringRes public static final int m3_sys_motion_easing_accelerated = 2131886485;
  @StringRes public static final int m3_sys_motion_easing_decelerated = 2131886486;
  @StringRes public static final int m3_sys_motion_easing_emphasized = 2131886487;
  @StringRes public static final int m3_sys_motion_easing_linear = 2131886488;
  @StringRes public static final int m3_sys_motion_easing_standard = 2131886489;
  @StringRes public static final int m3_sys_typescale_body_large_font = 2131886490;
  @StringRes public static final int m3_sys_typescale_body_medium_font = 2131886491;
  @StringRes public static final int m3_sys_typescale_body_small_font = 2131886492;
  @StringRes public static final int m3_sys_typescale_display_large_font = 2131886493;
  @StringRes public static final int m3_sys_typescale_display_medium_font = 2131886494;
  @StringRes public static final int m3_sys_typescale_display_small_font = 2131886495;
  @StringRes public static final int m3_sys_typescale_headline_large_font = 2131886496;
  @StringRes public static final int m3_sys_typescale_headline_medium_font = 2131886497;
  @StringRes public static final int m3_sys_typescale_headline_small_font = 2131886498;
  @StringRes public static final int m3_sys_typescale_label_large_font = 2131886499;
  @StringRes public static final int m3_sys_typescale_label_medium_font = 2131886500;
  @StringRes public static final int m3_sys_typescale_label_small_font = 2131886501;
  @StringRes public static final int m3_sys_typescale_title_large_font = 2131886502;
  @StringRes public static final int m3_sys_typescale_title_medium_font = 2131886503;
  @StringRes public static final int m3_sys_typescale_title_small_font = 2131886504;
  /**
   * The 20 material_ fields run 2131886505 through 2131886524 without gaps. menu_item_paste then
   * takes 2131886526, leaving 2131886525 unused here.
   */
  @StringRes public static final int material_clock_display_divider = 2131886505;
  @StringRes public static final int material_clock_toggle_content_description = 2131886506;
  @StringRes public static final int material_hour_selection = 2131886507;
  @StringRes public static final int material_hour_suffix = 2131886508;
  @StringRes public static final int material_minute_selection = 2131886509;
  @StringRes public static final int material_minute_suffix = 2131886510;
  @StringRes public static final int material_motion_easing_accelerated = 2131886511;
  @StringRes public static final int material_motion_easing_decelerated = 2131886512;
  @StringRes public static final int material_motion_easing_emphasized = 2131886513;
  @StringRes public static final int material_motion_easing_linear = 2131886514;
  @StringRes public static final int material_motion_easing_standard = 2131886515;
  @StringRes public static final int material_slider_range_end = 2131886516;
  @StringRes public static final int material_slider_range_start = 2131886517;
  @StringRes public static final int material_timepicker_am = 2131886518;
  @StringRes public static final int material_timepicker_clock_mode_description = 2131886519;
  @StringRes public static final int material_timepicker_hour = 2131886520;
  @StringRes public static final int material_timepicker_minute = 2131886521;
  @StringRes public static final int material_timepicker_pm = 2131886522;
  @StringRes public static final int material_timepicker_select_time = 2131886523;
  @StringRes public static final int material_timepicker_text_input_mode_description = 2131886524;
  @StringRes public static final int menu_item_paste = 2131886526;
  /**
   * message_record_first_video and message_record_video_duration are blank finals at 2131886529
   * and 2131886530, while msg_draft_saved directly after them is the constant 2131886531.
   */
  @StringRes public static final int message_record_first_video;
  @StringRes public static final int message_record_video_duration;
  @StringRes public static final int msg_draft_saved = 2131886531;
  /**
   * The 36 mtrl_ fields form the unbroken constant run 2131886532 through 2131886567. Of these,
   * the 31 mtrl_picker_ fields account for 2131886536 to 2131886566.
   */
  @StringRes public static final int mtrl_badge_numberless_content_description = 2131886532;
  @StringRes public static final int mtrl_chip_close_icon_content_description = 2131886533;
  @StringRes public static final int mtrl_exceed_max_badge_number_content_description = 2131886534;
  @StringRes public static final int mtrl_exceed_max_badge_number_suffix = 2131886535;
  @StringRes public static final int mtrl_picker_a11y_next_month = 2131886536;
  @StringRes public static final int mtrl_picker_a11y_prev_month = 2131886537;
  @StringRes public static final int mtrl_picker_announce_current_selection = 2131886538;
  @StringRes public static final int mtrl_picker_cancel = 2131886539;
  @StringRes public static final int mtrl_picker_confirm = 2131886540;
  @StringRes public static final int mtrl_picker_date_header_selected = 2131886541;
  @StringRes public static final int mtrl_picker_date_header_title = 2131886542;
  @StringRes public static final int mtrl_picker_date_header_unselected = 2131886543;
  @StringRes public static final int mtrl_picker_day_of_week_column_header = 2131886544;
  @StringRes public static final int mtrl_picker_invalid_format = 2131886545;
  @StringRes public static final int mtrl_picker_invalid_format_example = 2131886546;
  @StringRes public static final int mtrl_picker_invalid_format_use = 2131886547;
  @StringRes public static final int mtrl_picker_invalid_range = 2131886548;
  @StringRes public static final int mtrl_picker_navigate_to_year_description = 2131886549;
  @StringRes public static final int mtrl_picker_out_of_range = 2131886550;
  @StringRes public static final int mtrl_picker_range_header_only_end_selected = 2131886551;
  @StringRes public static final int mtrl_picker_range_header_only_start_selected = 2131886552;
  @StringRes public static final int mtrl_picker_range_header_selected = 2131886553;
  @StringRes public static final int mtrl_picker_range_header_title = 2131886554;
  @StringRes public static final int mtrl_picker_range_header_unselected = 2131886555;
  @StringRes public static final int mtrl_picker_save = 2131886556;
  @StringRes public static final int mtrl_picker_text_input_date_hint = 2131886557;
  @StringRes public static final int mtrl_picker_text_input_date_range_end_hint = 2131886558;
  @StringRes public static final int mtrl_picker_text_input_date_range_start_hint = 2131886559;
  @StringRes public static final int mtrl_picker_text_input_day_abbr = 2131886560;
  @StringRes public static final int mtrl_picker_text_input_month_abbr = 2131886561;
  @StringRes public static final int mtrl_picker_text_input_year_abbr = 2131886562;
  @StringRes public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886563;
  @StringRes public static final int mtrl_picker_toggle_to_day_selection = 2131886564;
  @StringRes public static final int mtrl_picker_toggle_to_text_input_mode = 2131886565;
  @StringRes public static final int mtrl_picker_toggle_to_year_selection = 2131886566;
  @StringRes public static final int mtrl_timepicker_confirm = 2131886567;
  /**
   * The notification_ fields mix kinds. damage_music_file at 2131886572 and the two timer_ fields
   * at 2131886576 and 2131886577 are blank, while the mute and speed entries at 2131886573 to
   * 2131886575 are constants.
   */
  @StringRes public static final int notification_damage_music_file;
  @StringRes public static final int notification_mute_mic_off = 2131886573;
  @StringRes public static final int notification_mute_mic_on = 2131886574;
  @StringRes public static final int notification_speed_changed = 2131886575;
  @StringRes public static final int notification_timer_off;
  @StringRes public static final int notification_timer_on;
  /**
   * The password_toggle_ and path_password_ fields are five consecutive constants, 2131886578
   * through 2131886582.
   */
  @StringRes public static final int password_toggle_content_description = 2131886578;
  @StringRes public static final int path_password_eye = 2131886579;
  @StringRes public static final int path_password_eye_mask_strike_through = 2131886580;
  @StringRes public static final int path_password_eye_mask_visible = 2131886581;
  @StringRes public static final int path_password_strike_through = 2131886582;
  @StringRes public static final int permission_dialog_allow = 2131886584;
  @StringRes public static final int permission_dialog_settings = 2131886585;
  /**
   * The ten pip_action_ and pip_mode_ fields are blank finals spanning 2131886591 to 2131886600.
   * pip_title, the only constant in this group, is two numbers past the end of that span.
   */
  @StringRes public static final int pip_action_centered;
  @StringRes public static final int pip_action_original;
  @StringRes public static final int pip_action_round;
  @StringRes public static final int pip_action_square;
  @StringRes public static final int pip_action_swap_horizontal;
  @StringRes public static final int pip_action_swap_vertical;
  @StringRes public static final int pip_mode_floating;
  @StringRes public static final int pip_mode_left_right;
  @StringRes public static final int pip_mode_react;
  @StringRes public static final int pip_mode_top_bottom;
  @StringRes public static final int pip_title = 2131886602;
  @StringRes public static final int search_menu_title = 2131886611;
  /**
   * These speed_ fields are blank finals at 2131886612 through 2131886615. The digits in their
   * names are part of the names and not their values.
   */
  @StringRes public static final int speed_0_5;
  @StringRes public static final int speed_1;
  @StringRes public static final int speed_2;
  @StringRes public static final int speed_3;
  @StringRes public static final int status_bar_notification_info_overflow = 2131886623;
  /**
   * titled_image_icon_cd_empty and titled_image_icon_cd_resource are blank, at 2131886632 and
   * 2131886634, and they bracket the constant titled_image_icon_cd_permanent at 2131886633.
   */
  @StringRes public static final int titled_image_icon_cd_empty;
  @StringRes public static final int titled_image_icon_cd_permanent = 2131886633;
  @StringRes public static final int titled_image_icon_cd_resource;
  /**
   * The five track_validation_error_ fields are the constants 2131886638 through 2131886642. The
   * last of them holds the largest id in the class.
   */
  @StringRes public static final int track_validation_error_broken = 2131886638;
  @StringRes public static final int track_validation_error_min_duration = 2131886639;
  @StringRes public static final int track_validation_error_network_uri = 2131886640;
  @StringRes public static final int track_validation_error_not_supported = 2131886641;
  @StringRes public static final int track_validation_error_path = 2131886642;

  // Assigned at class initialization so these ids are not compile-time constants.
  static {
    // Each statement here gives one blank final declared above its only value. The block runs
    // once, when the JVM first initializes Strings, which the first read of any blank field
    // triggers, and it runs under the class-initialization lock, so every thread sees these
    // values. The right-hand sides are only integer literals, so initialization cannot throw.
    alert_delete_video_desc = 2131886128;
    alert_delete_video_message = 2131886129;
    alert_delete_video_negative = 2131886130;
    alert_delete_video_positive = 2131886131;
    // The alert_reset_all_ fields take 2131886136 to 2131886139, and the alert_save_ assignments
    // continue straight on to 2131886143. This leaves 2131886132 to 2131886135 to the delete
    // group's end and to the constant alert_loading.
    alert_reset_all_desc = 2131886136;
    alert_reset_all_message = 2131886137;
    alert_reset_all_negative = 2131886138;
    alert_reset_all_positive = 2131886139;
    alert_save_video_chunk_desc = 2131886140;
    alert_save_video_chunk_message = 2131886141;
    alert_save_video_negative = 2131886142;
    alert_save_video_positive = 2131886143;
    // Five of the seven background_effect_ fields get their values here. 2131886176 is skipped,
    // because the constant background_effect_permission_btn holds it in its declaration.
    background_effect_invalid_file = 2131886172;
    background_effect_list_hint = 2131886173;
    background_effect_list_permission = 2131886174;
    background_effect_max_video_length = 2131886175;
    background_effect_unsupported_video = 2131886177;
    // The camera_mode_ and control_description_ assignments fill the holes between neighbouring
    // constants. For example, 2131886244 and 2131886245 sit between control_description_beauty's
    // 2131886243 and control_description_color's 2131886246.
    camera_mode_back = 2131886184;
    camera_mode_front = 2131886185;
    control_description_camera_draft_close = 2131886244;
    control_description_camera_normal_close = 2131886245;
    control_description_music = 2131886252;
    drafts_popup_hint = 2131886291;
    err_no_space_left = 2131886329;
    err_no_space_left_recording = 2131886330;
    err_no_time_left = 2131886331;
    // These six consecutive numbers, 2131886353 to 2131886358, match the declaration order of the
    // exception_msg_ fields one for one.
    exception_msg_mask_is_not_available = 2131886353;
    exception_msg_mask_is_not_found = 2131886354;
    exception_msg_network_unavailable = 2131886355;
    exception_msg_no_space_left = 2131886356;
    exception_msg_server_is_not_available = 2131886357;
    exception_msg_unknown_error = 2131886358;
    // hands_free_timeline_duration_formater gets 2131886444, which lies between the constants
    // hands_free_record_button_text at 2131886443 and hands_free_timeline_hint at 2131886445. The
    // two timer assignments land on either side of hands_free_timer_label's 2131886448.
    hands_free_timeline_duration_formater = 2131886444;
    hands_free_timer_duration_formater = 2131886447;
    hands_free_timer_off = 2131886449;
    label_camera_effects_luts = 2131886473;
    label_camera_effects_mask = 2131886474;
    message_record_first_video = 2131886529;
    message_record_video_duration = 2131886530;
    notification_damage_music_file = 2131886572;
    notification_timer_off = 2131886576;
    notification_timer_on = 2131886577;
    // The pip_action_ and pip_mode_ assignments form one unbroken run of ten values for ten
    // fields, 2131886591 through 2131886600.
    pip_action_centered = 2131886591;
    pip_action_original = 2131886592;
    pip_action_round = 2131886593;
    pip_action_square = 2131886594;
    pip_action_swap_horizontal = 2131886595;
    pip_action_swap_vertical = 2131886596;
    pip_mode_floating = 2131886597;
    pip_mode_left_right = 2131886598;
    pip_mode_react = 2131886599;
    pip_mode_top_bottom = 2131886600;
    // A read of speed_2, for example, loads 2131886614 from this class at run time and not from a
    // literal stored inside the caller.
    speed_0_5 = 2131886612;
    speed_1 = 2131886613;
    speed_2 = 2131886614;
    speed_3 = 2131886615;
    // These are the last assignments. Every blank final in the class is now set, and the two
    // numbers here fall on either side of the constant titled_image_icon_cd_permanent.
    titled_image_icon_cd_empty = 2131886632;
    titled_image_icon_cd_resource = 2131886634;
  }
}
