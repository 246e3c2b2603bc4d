/*
 * Defines a fixed table of named int values grouped by name prefix, with no methods and no
 * instance state. Every field except df_fsfw is initialized in its declaration, which makes it a
 * constant variable. Other classes compile such a value into their own code, may use it as a
 * switch case label or annotation element, and read it without initializing this class. df_fsfw is
 * a blank final set once in the static initializer, so readers fetch it from this class at
 * runtime. Values rise strictly in declaration order, and df_fsfw's value fits that order, so no
 * two fields share a value.
 */
package com.fenriro.sdk.editor;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and an instance would
 * carry nothing because every member is static. Being final, the class cannot be extended.
 * Changing a value here does not reach classes already compiled against it until they are
 * recompiled, because they hold their own copy of each constant value.
 */
public final class Drawables {
    /**
     * The first run is 63 fields from 2131230763 through 2131230825, each one greater than the
     * field before it. Inside the run, a field's value follows from its position. For example,
     * abc_btn_check_material is the fourth field, so its value is 2131230763 + 3 = 2131230766. A
     * field inserted here with the next integer would collide with the field that already holds
     * it.
     */
    final public static int abc_ab_share_pack_mtrl_alpha = 2131230763;
    final public static int abc_action_bar_item_background_material = 2131230764;
    final public static int abc_btn_borderless_material = 2131230765;
    final public static int abc_btn_check_material = 2131230766;
    final public static int abc_btn_check_material_anim = 2131230767;
    final public static int abc_btn_check_to_on_mtrl_000 = 2131230768;
    final public static int abc_btn_check_to_on_mtrl_015 = 2131230769;
    final public static int abc_btn_colored_material = 2131230770;
    final public static int abc_btn_default_mtrl_shape = 2131230771;
    final public static int abc_btn_radio_material = 2131230772;
    final public static int abc_btn_radio_material_anim = 2131230773;
    final public static int abc_btn_radio_to_on_mtrl_000 = 2131230774;
    final public static int abc_btn_radio_to_on_mtrl_015 = 2131230775;
    /**
     * abc_btn_switch_to_on_mtrl_00001 is the fourteenth field of the run, so its value is
     * 2131230763 + 13 = 2131230776. The digits at the end of its name have no relation to its
     * value.
     */
    final public static int abc_btn_switch_to_on_mtrl_00001 = 2131230776;
    final public static int abc_btn_switch_to_on_mtrl_00012 = 2131230777;
    final public static int abc_cab_background_internal_bg = 2131230778;
    final public static int abc_cab_background_top_material = 2131230779;
    final public static int abc_cab_background_top_mtrl_alpha = 2131230780;
    final public static int abc_control_background_material = 2131230781;
    final public static int abc_dialog_material_background = 2131230782;
    final public static int abc_edit_text_material = 2131230783;
    final public static int abc_ic_ab_back_material = 2131230784;
    final public static int abc_ic_arrow_drop_right_black_24dp = 2131230785;
    final public static int abc_ic_clear_material = 2131230786;
    final public static int abc_ic_commit_search_api_mtrl_alpha = 2131230787;
    final public static int abc_ic_go_search_api_material = 2131230788;
    final public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230789;
    final public static int abc_ic_menu_cut_mtrl_alpha = 2131230790;
    final public static int abc_ic_menu_overflow_material = 2131230791;
    final public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230792;
    final public static int abc_ic_menu_selectall_mtrl_alpha = 2131230793;
    final public static int abc_ic_menu_share_mtrl_alpha = 2131230794;
    final public static int abc_ic_search_api_material = 2131230795;
    final public static int abc_ic_voice_search_api_material = 2131230796;
    final public static int abc_item_background_holo_dark = 2131230797;
    final public static int abc_item_background_holo_light = 2131230798;
    final public static int abc_list_divider_material = 2131230799;
    final public static int abc_list_divider_mtrl_alpha = 2131230800;
    final public static int abc_list_focused_holo = 2131230801;
    final public static int abc_list_longpressed_holo = 2131230802;
    final public static int abc_list_pressed_holo_dark = 2131230803;
    final public static int abc_list_pressed_holo_light = 2131230804;
    final public static int abc_list_selector_background_transition_holo_dark = 2131230805;
    final public static int abc_list_selector_background_transition_holo_light = 2131230806;
    final public static int abc_list_selector_disabled_holo_dark = 2131230807;
    final public static int abc_list_selector_disabled_holo_light = 2131230808;
    final public static int abc_list_selector_holo_dark = 2131230809;
    final public static int abc_list_selector_holo_light = 2131230810;
    final public static int abc_menu_hardkey_panel_mtrl_mult = 2131230811;
    final public static int abc_popup_background_mtrl_mult = 2131230812;
    final public static int abc_ratingbar_indicator_material = 2131230813;
    final public static int abc_ratingbar_material = 2131230814;
    final public static int abc_ratingbar_small_material = 2131230815;
    final public static int abc_scrubber_control_off_mtrl_alpha = 2131230816;
    final public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230817;
    /**
     * abc_scrubber_control_to_pressed_mtrl_005 is the 56th field of the first run, giving
     * 2131230763 + 55 = 2131230818. The _000 and _005 name suffixes again do not track the values,
     * which differ by one.
     */
    final public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230818;
    final public static int abc_scrubber_primary_mtrl_alpha = 2131230819;
    final public static int abc_scrubber_track_mtrl_alpha = 2131230820;
    final public static int abc_seekbar_thumb_material = 2131230821;
    final public static int abc_seekbar_tick_mark_material = 2131230822;
    final public static int abc_seekbar_track_material = 2131230823;
    final public static int abc_spinner_mtrl_am_alpha = 2131230824;
    final public static int abc_spinner_textfield_background_material = 2131230825;
    /**
     * The sequence jumps from 2131230825 to 2131230828 here, so adding one to the previous field
     * does not give this field's value. No field in this class holds 2131230826 or 2131230827.
     */
    final public static int abc_switch_thumb_material = 2131230828;
    final public static int abc_switch_track_mtrl_alpha = 2131230829;
    final public static int abc_tab_indicator_material = 2131230830;
    final public static int abc_tab_indicator_mtrl_alpha = 2131230831;
    final public static int abc_text_cursor_material = 2131230832;
    /**
     * The sequence jumps again, from 2131230832 to 2131230836. It then continues by one up to
     * 2131230841 at abc_vector_test, the largest abc_ value.
     */
    final public static int abc_textfield_activated_mtrl_alpha = 2131230836;
    final public static int abc_textfield_default_mtrl_alpha = 2131230837;
    final public static int abc_textfield_search_activated_mtrl_alpha = 2131230838;
    final public static int abc_textfield_search_default_mtrl_alpha = 2131230839;
    final public static int abc_textfield_search_material = 2131230840;
    final public static int abc_vector_test = 2131230841;
    /**
     * A larger jump follows, from 2131230841 to 2131230924. It starts four consecutive values that
     * run through 2131230927.
     */
    final public static int btn_checkbox_checked_mtrl = 2131230924;
    final public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230925;
    final public static int btn_checkbox_unchecked_mtrl = 2131230926;
    final public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230927;
    /**
     * The sequence skips 2131230928, then continues by one through 2131230932 for the last four
     * btn_ fields.
     */
    final public static int btn_radio_off_mtrl = 2131230929;
    final public static int btn_radio_off_to_on_mtrl_animation = 2131230930;
    final public static int btn_radio_on_mtrl = 2131230931;
    final public static int btn_radio_on_to_off_mtrl_animation = 2131230932;
    /**
     * common_full_open_on_phone stands alone at 2131230938. The next 18 fields run by one from
     * 2131230939 to 2131230956, ending at common_google_signin_btn_text_light_normal_background.
     */
    final public static int common_full_open_on_phone = 2131230938;
    final public static int common_google_signin_btn_icon_dark = 2131230939;
    final public static int common_google_signin_btn_icon_dark_focused = 2131230940;
    final public static int common_google_signin_btn_icon_dark_normal = 2131230941;
    final public static int common_google_signin_btn_icon_dark_normal_background = 2131230942;
    final public static int common_google_signin_btn_icon_disabled = 2131230943;
    final public static int common_google_signin_btn_icon_light = 2131230944;
    final public static int common_google_signin_btn_icon_light_focused = 2131230945;
    final public static int common_google_signin_btn_icon_light_normal = 2131230946;
    final public static int common_google_signin_btn_icon_light_normal_background = 2131230947;
    final public static int common_google_signin_btn_text_dark = 2131230948;
    final public static int common_google_signin_btn_text_dark_focused = 2131230949;
    final public static int common_google_signin_btn_text_dark_normal = 2131230950;
    final public static int common_google_signin_btn_text_dark_normal_background = 2131230951;
    final public static int common_google_signin_btn_text_disabled = 2131230952;
    final public static int common_google_signin_btn_text_light = 2131230953;
    final public static int common_google_signin_btn_text_light_focused = 2131230954;
    final public static int common_google_signin_btn_text_light_normal = 2131230955;
    final public static int common_google_signin_btn_text_light_normal_background = 2131230956;
    /**
     * This is the only field declared without an initializer. As a blank final, Java requires it
     * to be assigned exactly once, which happens in the static block. Because it is not a constant
     * variable, the compiler does not copy its value into other classes and it cannot serve as a
     * switch case label. Each reader loads it from this class, and the first such read triggers
     * class initialization, which runs the static block. Its value, 2131230962, still fits the
     * ascending order between 2131230956 above and 2131230965 below.
     */
    final public static int df_fsfw;
    /**
     * The exo_ run is 79 consecutive values from 2131230965 through 2131231043, so each field
     * equals 2131230965 plus its offset in the run. For example, exo_controls_play, the sixth
     * field, is 2131230965 + 5 = 2131230970.
     */
    final public static int exo_controls_fastforward = 2131230965;
    final public static int exo_controls_fullscreen_enter = 2131230966;
    final public static int exo_controls_fullscreen_exit = 2131230967;
    final public static int exo_controls_next = 2131230968;
    final public static int exo_controls_pause = 2131230969;
    final public static int exo_controls_play = 2131230970;
    final public static int exo_controls_previous = 2131230971;
    final public static int exo_controls_repeat_all = 2131230972;
    final public static int exo_controls_repeat_off = 2131230973;
    final public static int exo_controls_repeat_one = 2131230974;
    final public static int exo_controls_rewind = 2131230975;
    final public static int exo_controls_shuffle_off = 2131230976;
    final public static int exo_controls_shuffle_on = 2131230977;
    final public static int exo_controls_vr = 2131230978;
    final public static int exo_edit_mode_logo = 2131230979;
    final public static int exo_ic_audiotrack = 2131230980;
    final public static int exo_ic_check = 2131230981;
    final public static int exo_ic_chevron_left = 2131230982;
    final public static int exo_ic_chevron_right = 2131230983;
    final public static int exo_ic_default_album_image = 2131230984;
    final public static int exo_ic_forward = 2131230985;
    final public static int exo_ic_fullscreen_enter = 2131230986;
    final public static int exo_ic_fullscreen_exit = 2131230987;
    final public static int exo_ic_pause_circle_filled = 2131230988;
    final public static int exo_ic_play_circle_filled = 2131230989;
    final public static int exo_ic_rewind = 2131230990;
    final public static int exo_ic_settings = 2131230991;
    final public static int exo_ic_skip_next = 2131230992;
    final public static int exo_ic_skip_previous = 2131230993;
    final public static int exo_ic_speed = 2131230994;
    final public static int exo_ic_subtitle_off = 2131230995;
    final public static int exo_ic_subtitle_on = 2131230996;
    final public static int exo_icon_circular_play = 2131230997;
    final public static int exo_icon_fastforward = 2131230998;
    final public static int exo_icon_fullscreen_enter = 2131230999;
    final public static int exo_icon_fullscreen_exit = 2131231000;
    final public static int exo_icon_next = 2131231001;
    final public static int exo_icon_pause = 2131231002;
    final public static int exo_icon_play = 2131231003;
    final public static int exo_icon_previous = 2131231004;
    final public static int exo_icon_repeat_all = 2131231005;
    /**
     * exo_icon_repeat_off is the 42nd exo_ field, so its value is 2131230965 + 41 = 2131231006.
     * This confirms there is no break in the run up to here.
     */
    final public static int exo_icon_repeat_off = 2131231006;
    final public static int exo_icon_repeat_one = 2131231007;
    final public static int exo_icon_rewind = 2131231008;
    final public static int exo_icon_shuffle_off = 2131231009;
    final public static int exo_icon_shuffle_on = 2131231010;
    final public static int exo_icon_stop = 2131231011;
    final public static int exo_icon_vr = 2131231012;
    final public static int exo_notification_fastforward = 2131231013;
    final public static int exo_notification_next = 2131231014;
    final public static int exo_notification_pause = 2131231015;
    final public static int exo_notification_play = 2131231016;
    final public static int exo_notification_previous = 2131231017;
    final public static int exo_notification_rewind = 2131231018;
    final public static int exo_notification_small_icon = 2131231019;
    final public static int exo_notification_stop = 2131231020;
    final public static int exo_rounded_rectangle = 2131231021;
    final public static int exo_styled_controls_audiotrack = 2131231022;
    final public static int exo_styled_controls_check = 2131231023;
    final public static int exo_styled_controls_fastforward = 2131231024;
    final public static int exo_styled_controls_fullscreen_enter = 2131231025;
    final public static int exo_styled_controls_fullscreen_exit = 2131231026;
    final public static int exo_styled_controls_next = 2131231027;
    final public static int exo_styled_controls_overflow_hide = 2131231028;
    final public static int exo_styled_controls_overflow_show = 2131231029;
    final public static int exo_styled_controls_pause = 2131231030;
    final public static int exo_styled_controls_play = 2131231031;
    final public static int exo_styled_controls_previous = 2131231032;
    final public static int exo_styled_controls_repeat_all = 2131231033;
    final public static int exo_styled_controls_repeat_off = 2131231034;
    final public static int exo_styled_controls_repeat_one = 2131231035;
    final public static int exo_styled_controls_rewind = 2131231036;
    final public static int exo_styled_controls_settings = 2131231037;
    final public static int exo_styled_controls_shuffle_off = 2131231038;
    final public static int exo_styled_controls_shuffle_on = 2131231039;
    final public static int exo_styled_controls_speed = 2131231040;
    final public static int exo_styled_controls_subtitle_off = 2131231041;
    final public static int exo_styled_controls_subtitle_on = 2131231042;
    final public static int exo_styled_controls_vr = 2131231043;
    /**
     * These are two consecutive values, 2131231045 and 2131231046, reached after skipping
     * 2131231044.
     */
    final public static int googleg_disabled_color_18 = 2131231045;
    final public static int googleg_standard_color_18 = 2131231046;
    /**
     * ic_effect stands alone at 2131231103. The equalizer fields that follow run by one from
     * 2131231108 to 2131231114.
     */
    final public static int ic_effect = 2131231103;
    final public static int ic_equalizer_effect_baritone = 2131231108;
    final public static int ic_equalizer_effect_echo = 2131231109;
    final public static int ic_equalizer_effect_elf = 2131231110;
    final public static int ic_equalizer_effect_giant = 2131231111;
    final public static int ic_equalizer_effect_robot = 2131231112;
    final public static int ic_equalizer_effect_squirrel = 2131231113;
    final public static int ic_equalizer_effect_vibrato = 2131231114;
    /**
     * These are two consecutive values, 2131231214 and 2131231215, after a jump of exactly 100
     * from 2131231114.
     */
    final public static int ic_time_effect_rapid = 2131231214;
    final public static int ic_time_effect_slow_motion = 2131231215;
    /**
     * The ic_transition_ run is 66 consecutive values from 2131231226 to 2131231291, grouped in
     * threes. Each base name is followed by its _active and _inactive forms at the next two
     * integers. For ic_transition_fade the values are 2131231229, 2131231230 and 2131231231. As a
     * result, each group's base value minus 2131231226 is a multiple of three across all 22
     * groups.
     */
    final public static int ic_transition_empty = 2131231226;
    final public static int ic_transition_empty_active = 2131231227;
    final public static int ic_transition_empty_inactive = 2131231228;
    final public static int ic_transition_fade = 2131231229;
    final public static int ic_transition_fade_active = 2131231230;
    final public static int ic_transition_fade_inactive = 2131231231;
    final public static int ic_transition_scroll_down = 2131231232;
    final public static int ic_transition_scroll_down_active = 2131231233;
    final public static int ic_transition_scroll_down_inactive = 2131231234;
    final public static int ic_transition_scroll_left = 2131231235;
    final public static int ic_transition_scroll_left_active = 2131231236;
    final public static int ic_transition_scroll_left_inactive = 2131231237;
    final public static int ic_transition_scroll_right = 2131231238;
    final public static int ic_transition_scroll_right_active = 2131231239;
    final public static int ic_transition_scroll_right_inactive = 2131231240;
    final public static int ic_transition_scroll_up = 2131231241;
    final public static int ic_transition_scroll_up_active = 2131231242;
    final public static int ic_transition_scroll_up_inactive = 2131231243;
    final public static int ic_transition_spin = 2131231244;
    final public static int ic_transition_spin_active = 2131231245;
    final public static int ic_transition_spin_inactive = 2131231246;
    /**
     * The thumb groups continue the same three-value pattern without a break. They run from
     * ic_transition_thumb_empty at 2131231247 through ic_transition_thumb_whip_up_inactive at
     * 2131231279.
     */
    final public static int ic_transition_thumb_empty = 2131231247;
    final public static int ic_transition_thumb_empty_active = 2131231248;
    final public static int ic_transition_thumb_empty_inactive = 2131231249;
    final public static int ic_transition_thumb_fade = 2131231250;
    final public static int ic_transition_thumb_fade_active = 2131231251;
    final public static int ic_transition_thumb_fade_inactive = 2131231252;
    final public static int ic_transition_thumb_scroll_down = 2131231253;
    final public static int ic_transition_thumb_scroll_down_active = 2131231254;
    final public static int ic_transition_thumb_scroll_down_inactive = 2131231255;
    final public static int ic_transition_thumb_scroll_left = 2131231256;
    final public static int ic_transition_thumb_scroll_left_active = 2131231257;
    final public static int ic_transition_thumb_scroll_left_inactive = 2131231258;
    final public static int ic_transition_thumb_scroll_right = 2131231259;
    final public static int ic_transition_thumb_scroll_right_active = 2131231260;
    final public static int ic_transition_thumb_scroll_right_inactive = 2131231261;
    final public static int ic_transition_thumb_scroll_up = 2131231262;
    final public static int ic_transition_thumb_scroll_up_active = 2131231263;
    final public static int ic_transition_thumb_scroll_up_inactive = 2131231264;
    final public static int ic_transition_thumb_spin = 2131231265;
    final public static int ic_transition_thumb_spin_active = 2131231266;
    final public static int ic_transition_thumb_spin_inactive = 2131231267;
    final public static int ic_transition_thumb_whip_down = 2131231268;
    final public static int ic_transition_thumb_whip_down_active = 2131231269;
    final public static int ic_transition_thumb_whip_down_inactive = 2131231270;
    final public static int ic_transition_thumb_whip_left = 2131231271;
    final public static int ic_transition_thumb_whip_left_active = 2131231272;
    final public static int ic_transition_thumb_whip_left_inactive = 2131231273;
    final public static int ic_transition_thumb_whip_right = 2131231274;
    final public static int ic_transition_thumb_whip_right_active = 2131231275;
    final public static int ic_transition_thumb_whip_right_inactive = 2131231276;
    final public static int ic_transition_thumb_whip_up = 2131231277;
    final public static int ic_transition_thumb_whip_up_active = 2131231278;
    final public static int ic_transition_thumb_whip_up_inactive = 2131231279;
    /**
     * The last four groups, whip_down through whip_up, hold 2131231280 to 2131231291 and close the
     * transition run.
     */
    final public static int ic_transition_whip_down = 2131231280;
    final public static int ic_transition_whip_down_active = 2131231281;
    final public static int ic_transition_whip_down_inactive = 2131231282;
    final public static int ic_transition_whip_left = 2131231283;
    final public static int ic_transition_whip_left_active = 2131231284;
    final public static int ic_transition_whip_left_inactive = 2131231285;
    final public static int ic_transition_whip_right = 2131231286;
    final public static int ic_transition_whip_right_active = 2131231287;
    final public static int ic_transition_whip_right_inactive = 2131231288;
    final public static int ic_transition_whip_up = 2131231289;
    final public static int ic_transition_whip_up_active = 2131231290;
    final public static int ic_transition_whip_up_inactive = 2131231291;
    /**
     * These are 26 consecutive values, 2131231304 through 2131231329, after a jump of 13 from the
     * end of the transition run.
     */
    final public static int ic_visual_effect_acid_whip = 2131231304;
    final public static int ic_visual_effect_cathode = 2131231305;
    final public static int ic_visual_effect_dslr_kaleidoscope = 2131231306;
    final public static int ic_visual_effect_dv_cam = 2131231307;
    final public static int ic_visual_effect_flash = 2131231308;
    final public static int ic_visual_effect_glitch = 2131231309;
    final public static int ic_visual_effect_glitch2 = 2131231310;
    final public static int ic_visual_effect_glitch3 = 2131231311;
    final public static int ic_visual_effect_heat_map = 2131231312;
    final public static int ic_visual_effect_kaleidoscope = 2131231313;
    final public static int ic_visual_effect_lumiere = 2131231314;
    final public static int ic_visual_effect_pixel_dynamic = 2131231315;
    final public static int ic_visual_effect_pixel_static = 2131231316;
    final public static int ic_visual_effect_polaroid = 2131231317;
    final public static int ic_visual_effect_rave = 2131231318;
    final public static int ic_visual_effect_soul = 2131231319;
    final public static int ic_visual_effect_stars = 2131231320;
    final public static int ic_visual_effect_transition1 = 2131231321;
    final public static int ic_visual_effect_transition2 = 2131231322;
    final public static int ic_visual_effect_transition3 = 2131231323;
    final public static int ic_visual_effect_transition4 = 2131231324;
    final public static int ic_visual_effect_tv_foam = 2131231325;
    final public static int ic_visual_effect_vhs = 2131231326;
    final public static int ic_visual_effect_vhs2 = 2131231327;
    final public static int ic_visual_effect_zoom = 2131231328;
    final public static int ic_visual_effect_zoom2 = 2131231329;
    /**
     * These are 12 consecutive values from 2131231381 to 2131231392, after a jump of 52 from
     * 2131231329.
     */
    final public static int notification_action_background = 2131231381;
    final public static int notification_bg = 2131231382;
    final public static int notification_bg_low = 2131231383;
    final public static int notification_bg_low_normal = 2131231384;
    final public static int notification_bg_low_pressed = 2131231385;
    final public static int notification_bg_normal = 2131231386;
    final public static int notification_bg_normal_pressed = 2131231387;
    final public static int notification_icon_background = 2131231388;
    final public static int notification_template_icon_bg = 2131231389;
    final public static int notification_template_icon_low_bg = 2131231390;
    final public static int notification_tile_bg = 2131231391;
    final public static int notify_panel_notification_icon_bg = 2131231392;
    /**
     * These are the two highest values in the class, 2131231424 and 2131231425. A field added
     * after them would need a value above 2131231425 to keep the ascending order.
     */
    final public static int tooltip_frame_dark = 2131231424;
    final public static int tooltip_frame_light = 2131231425;

    static {
        df_fsfw = 2131230962;
    }
}
