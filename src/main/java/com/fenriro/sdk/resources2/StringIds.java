/*
 * Holds named int constants for string identifiers, with no methods and no state. Values rise
 * strictly in declaration order and cluster by name prefix: consecutive runs within a prefix, with
 * gaps between prefixes. Every field is a compile-time constant, so Java code that reads one gets
 * the number inlined when it compiles. Editing a value here therefore reaches already-compiled
 * callers only after they are rebuilt.
 */
package com.fenriro.sdk.resources2;

/**
 * Declared final with only static fields, so it acts purely as a namespace, and values are read as
 * StringIds.name.
 */
public final class StringIds {
    /**
     * The abc_ run holds 27 entries numbered without gaps from 2131886090 to 2131886116, so each
     * value is the first plus the entry's position; abc_action_mode_done, fourth in the run, is
     * 2131886090 + 3 = 2131886093.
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
     * fenriro_token stands alone at 2131886178, 62 above the last abc_ value. It comes before the
     * common_ group even though its name would sort after it, so declaration order follows the
     * numbers, not the names.
     */
    public static final int fenriro_token = 2131886178;
    /**
     * The common_ run covers 2131886222 through 2131886239, which is 239 − 222 + 1 = 18
     * consecutive values, one for each of its 18 names.
     */
    public static final int common_google_play_services_enable_button = 2131886222;
    public static final int common_google_play_services_enable_text = 2131886223;
    public static final int common_google_play_services_enable_title = 2131886224;
    public static final int common_google_play_services_install_button = 2131886225;
    public static final int common_google_play_services_install_text = 2131886226;
    public static final int common_google_play_services_install_title = 2131886227;
    public static final int common_google_play_services_notification_channel_name = 2131886228;
    public static final int common_google_play_services_notification_ticker = 2131886229;
    public static final int common_google_play_services_unknown_issue = 2131886230;
    public static final int common_google_play_services_unsupported_text = 2131886231;
    public static final int common_google_play_services_update_button = 2131886232;
    public static final int common_google_play_services_update_text = 2131886233;
    public static final int common_google_play_services_update_title = 2131886234;
    public static final int common_google_play_services_updating_text = 2131886235;
    public static final int common_google_play_services_wear_update_text = 2131886236;
    public static final int common_open_on_phone = 2131886237;
    public static final int common_signin_button_text = 2131886238;
    public static final int common_signin_button_text_long = 2131886239;
    /**
     * editor_effect_empty_name, 2131886312, is a single entry between the common_ and
     * equalizer_effect_ groups, 73 above common_signin_button_text_long.
     */
    public static final int editor_effect_empty_name = 2131886312;
    /**
     * Seven equalizer_effect_ names take 2131886317 to 2131886323, and their values follow the
     * names' alphabetical order from baritone to vibrato.
     */
    public static final int equalizer_effect_baritone = 2131886317;
    public static final int equalizer_effect_echo = 2131886318;
    public static final int equalizer_effect_elf = 2131886319;
    public static final int equalizer_effect_giant = 2131886320;
    public static final int equalizer_effect_robot = 2131886321;
    public static final int equalizer_effect_squirrel = 2131886322;
    public static final int equalizer_effect_vibrato = 2131886323;
    /**
     * The exo_ block is the largest: 54 names on 2131886359 through 2131886412 with no gaps, so a
     * value's offset from 2131886359 equals its position in the block.
     */
    public static final int exo_controls_cc_disabled_description = 2131886359;
    public static final int exo_controls_cc_enabled_description = 2131886360;
    public static final int exo_controls_custom_playback_speed = 2131886361;
    public static final int exo_controls_fastforward_description = 2131886362;
    public static final int exo_controls_fullscreen_enter_description = 2131886363;
    public static final int exo_controls_fullscreen_exit_description = 2131886364;
    public static final int exo_controls_hide = 2131886365;
    public static final int exo_controls_next_description = 2131886366;
    public static final int exo_controls_overflow_hide_description = 2131886367;
    public static final int exo_controls_overflow_show_description = 2131886368;
    public static final int exo_controls_pause_description = 2131886369;
    public static final int exo_controls_play_description = 2131886370;
    public static final int exo_controls_playback_speed = 2131886371;
    public static final int exo_controls_playback_speed_normal = 2131886372;
    public static final int exo_controls_previous_description = 2131886373;
    public static final int exo_controls_repeat_all_description = 2131886374;
    public static final int exo_controls_repeat_off_description = 2131886375;
    public static final int exo_controls_repeat_one_description = 2131886376;
    public static final int exo_controls_rewind_description = 2131886377;
    public static final int exo_controls_seek_bar_description = 2131886378;
    public static final int exo_controls_settings_description = 2131886379;
    public static final int exo_controls_show = 2131886380;
    public static final int exo_controls_shuffle_off_description = 2131886381;
    public static final int exo_controls_shuffle_on_description = 2131886382;
    public static final int exo_controls_stop_description = 2131886383;
    public static final int exo_controls_time_placeholder = 2131886384;
    public static final int exo_controls_vr_description = 2131886385;
    /**
     * The nine exo_download_ entries sit in the middle of that block at 2131886386 to 2131886394;
     * exo_download_completed, 28th in the block, is 2131886359 + 27 = 2131886386.
     */
    public static final int exo_download_completed = 2131886386;
    public static final int exo_download_description = 2131886387;
    public static final int exo_download_downloading = 2131886388;
    public static final int exo_download_failed = 2131886389;
    public static final int exo_download_notification_channel_name = 2131886390;
    public static final int exo_download_paused = 2131886391;
    public static final int exo_download_paused_for_network = 2131886392;
    public static final int exo_download_paused_for_wifi = 2131886393;
    public static final int exo_download_removing = 2131886394;
    public static final int exo_item_list = 2131886395;
    public static final int exo_track_bitrate = 2131886396;
    public static final int exo_track_mono = 2131886397;
    public static final int exo_track_resolution = 2131886398;
    public static final int exo_track_role_alternate = 2131886399;
    public static final int exo_track_role_closed_captions = 2131886400;
    public static final int exo_track_role_commentary = 2131886401;
    public static final int exo_track_role_supplementary = 2131886402;
    public static final int exo_track_selection_auto = 2131886403;
    public static final int exo_track_selection_none = 2131886404;
    public static final int exo_track_selection_title_audio = 2131886405;
    public static final int exo_track_selection_title_text = 2131886406;
    public static final int exo_track_selection_title_video = 2131886407;
    public static final int exo_track_stereo = 2131886408;
    public static final int exo_track_surround = 2131886409;
    public static final int exo_track_surround_5_point_1 = 2131886410;
    public static final int exo_track_surround_7_point_1 = 2131886411;
    public static final int exo_track_unknown = 2131886412;
    /**
     * export_ values continue straight on from the exo_ block, with 2131886413 directly after
     * 2131886412, and run seven entries to 2131886419, so the two prefixes share one unbroken
     * sequence of 61 numbers.
     */
    public static final int export_action_name = 2131886413;
    public static final int export_codec_error = 2131886414;
    public static final int export_notification_fail = 2131886415;
    public static final int export_notification_started = 2131886416;
    public static final int export_notification_success = 2131886417;
    public static final int export_result_error = 2131886418;
    public static final int export_unknown_error = 2131886419;
    /**
     * internal_error, preview_error, search_menu_title and status_bar_notification_info_overflow
     * are isolated values with wide gaps between them: 2131886471, 2131886603 (132 higher),
     * 2131886611 and 2131886623.
     */
    public static final int internal_error = 2131886471;
    public static final int preview_error = 2131886603;
    public static final int search_menu_title = 2131886611;
    public static final int status_bar_notification_info_overflow = 2131886623;
    /**
     * The two time_effect_ entries are adjacent, at 2131886629 and 2131886630, six above the
     * status bar entry.
     */
    public static final int time_effect_rapid = 2131886629;
    public static final int time_effect_slow_motion = 2131886630;
    /**
     * Eleven transition_effect_ names fill 2131886643 to 2131886653, and their values follow the
     * names alphabetically, from empty through the scroll and whip directions.
     */
    public static final int transition_effect_empty = 2131886643;
    public static final int transition_effect_fade = 2131886644;
    public static final int transition_effect_scroll_down = 2131886645;
    public static final int transition_effect_scroll_left = 2131886646;
    public static final int transition_effect_scroll_right = 2131886647;
    public static final int transition_effect_scroll_up = 2131886648;
    public static final int transition_effect_spin = 2131886649;
    public static final int transition_effect_whip_down = 2131886650;
    public static final int transition_effect_whip_left = 2131886651;
    public static final int transition_effect_whip_right = 2131886652;
    public static final int transition_effect_whip_up = 2131886653;
    /**
     * The 26 visual_effect_ names cover 2131886664 through 2131886689 without gaps, eleven above
     * the last transition value, again in alphabetical order; glitch, glitch2 and glitch3 take the
     * consecutive values 2131886669 to 2131886671.
     */
    public static final int visual_effect_acid_whip = 2131886664;
    public static final int visual_effect_cathode = 2131886665;
    public static final int visual_effect_dslr_kaleidoscope = 2131886666;
    public static final int visual_effect_dv_cam = 2131886667;
    public static final int visual_effect_flash = 2131886668;
    public static final int visual_effect_glitch = 2131886669;
    public static final int visual_effect_glitch2 = 2131886670;
    public static final int visual_effect_glitch3 = 2131886671;
    public static final int visual_effect_heat_map = 2131886672;
    public static final int visual_effect_kaleidoscope = 2131886673;
    public static final int visual_effect_lumiere = 2131886674;
    public static final int visual_effect_pixel_dynamic = 2131886675;
    public static final int visual_effect_pixel_static = 2131886676;
    public static final int visual_effect_polaroid = 2131886677;
    public static final int visual_effect_rave = 2131886678;
    public static final int visual_effect_soul = 2131886679;
    public static final int visual_effect_stars = 2131886680;
    public static final int visual_effect_transition1 = 2131886681;
    public static final int visual_effect_transition2 = 2131886682;
    public static final int visual_effect_transition3 = 2131886683;
    public static final int visual_effect_transition4 = 2131886684;
    public static final int visual_effect_tv_foam = 2131886685;
    public static final int visual_effect_vhs = 2131886686;
    public static final int visual_effect_vhs2 = 2131886687;
    public static final int visual_effect_zoom = 2131886688;
    /**
     * visual_effect_zoom2 holds the highest value, 2131886689, which is below Integer.MAX_VALUE
     * (2147483647), so every constant here is a positive int.
     */
    public static final int visual_effect_zoom2 = 2131886689;
}
