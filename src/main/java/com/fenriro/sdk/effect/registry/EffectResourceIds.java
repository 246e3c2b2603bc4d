/*
 * Holds named int constants grouped by kind: visual, time, equalizer and transition effects, an
 * editor entry, and a block of common text identifiers that other code looks up by name. All but
 * two are compile-time constants. The two blank finals, transition_effect_empty and
 * editor_effect_empty_name, get their values in the static block at the end. No value changes at
 * run time, so the mapping from a name to its number is fixed for the whole process.
 */
package com.fenriro.sdk.effect.registry;

/**
 * Holds only static members. Callers read each value directly by its name.
 */
public final class EffectResourceIds {

    /**
     * Google Play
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
     * This value sits well outside the consecutive run above, though it is grouped with it. A
     * range check over this group cannot assume the values are contiguous.
     */
    public static final int status_bar_notification_info_overflow = 2131886623;

    /**
     * Visual Effects
     */
    public static final int visual_effect_acid_whip = 2131886664;
    /**
     * Visual effect values climb by one in declaration order, from acid_whip at 2131886664 to
     * zoom2 at 2131886689. So each entry's offset from acid_whip equals its position in this list:
     * 26 entries over 26 values.
     */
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
    public static final int visual_effect_zoom2 = 2131886689;

    /**
     * Time Effects
     */
    public static final int time_effect_rapid = 2131886629;
    public static final int time_effect_slow_motion = 2131886630;

    /**
     * Equalizer Effects
     */
    public static final int equalizer_effect_baritone = 2131886317;
    /**
     * Equalizer values also climb by one in declaration order, from baritone at 2131886317 to
     * vibrato at 2131886323.
     */
    public static final int equalizer_effect_echo = 2131886318;
    public static final int equalizer_effect_elf = 2131886319;
    public static final int equalizer_effect_giant = 2131886320;
    public static final int equalizer_effect_robot = 2131886321;
    public static final int equalizer_effect_squirrel = 2131886322;
    public static final int equalizer_effect_vibrato = 2131886323;

    /**
     * Transition Effects
     */
    public static final int transition_effect_empty;
    /**
     * Values in this group are not in declaration order. Empty is 2131886643, fade 2131886644,
     * then scroll down, left, right and up at 645 to 648, spin 649, and whip down, left, right and
     * up at 650 to 653. Don't rely on the order listed here.
     */
    public static final int transition_effect_scroll_up = 2131886648;
    public static final int transition_effect_scroll_down = 2131886645;
    public static final int transition_effect_scroll_left = 2131886646;
    public static final int transition_effect_scroll_right = 2131886647;
    public static final int transition_effect_fade = 2131886644;
    public static final int transition_effect_whip_down = 2131886650;
    public static final int transition_effect_whip_up = 2131886653;
    public static final int transition_effect_whip_left = 2131886651;
    public static final int transition_effect_whip_right = 2131886652;
    public static final int transition_effect_spin = 2131886649;

    /**
     * Editor effect
     */
    public static final int editor_effect_empty_name;

    public static final int fenriro_token = 2131886178;

    static {
        // Runs once when the class is initialised. Java requires each blank final above to be
        // assigned exactly once here, or the class does not compile.
        editor_effect_empty_name = 2131886312;
        transition_effect_empty = 2131886643;
    }
}
