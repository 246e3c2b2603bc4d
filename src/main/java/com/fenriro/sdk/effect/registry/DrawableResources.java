/*
 * Holds named int drawable constants for effect icons, transition icons in several states, sign-in
 * button art and notification backgrounds. As in ColorResources, each static final int literal is
 * a compile-time constant that javac copies into the classes reading it. After the first entry,
 * both names and values ascend through the whole table, with each group holding consecutive
 * values.
 */
package com.fenriro.sdk.effect.registry;

public final class DrawableResources {
	/**
	 * ic_effect sits first, but by both name and value it belongs between the googleg and
	 * ic_equalizer entries.
	 */
	public final static int ic_effect=2131231103;
	/**
	 * Nineteen consecutive common_ entries. The icon and text button families each come in dark,
	 * light and disabled forms, and dark and light each have focused, normal and normal_background
	 * variants.
	 */
	public final static int common_full_open_on_phone=2131230938;
	public final static int common_google_signin_btn_icon_dark=2131230939;
	public final static int common_google_signin_btn_icon_dark_focused=2131230940;
	public final static int common_google_signin_btn_icon_dark_normal=2131230941;
	public final static int common_google_signin_btn_icon_dark_normal_background=2131230942;
	public final static int common_google_signin_btn_icon_disabled=2131230943;
	public final static int common_google_signin_btn_icon_light=2131230944;
	public final static int common_google_signin_btn_icon_light_focused=2131230945;
	public final static int common_google_signin_btn_icon_light_normal=2131230946;
	public final static int common_google_signin_btn_icon_light_normal_background=2131230947;
	public final static int common_google_signin_btn_text_dark=2131230948;
	public final static int common_google_signin_btn_text_dark_focused=2131230949;
	public final static int common_google_signin_btn_text_dark_normal=2131230950;
	public final static int common_google_signin_btn_text_dark_normal_background=2131230951;
	public final static int common_google_signin_btn_text_disabled=2131230952;
	public final static int common_google_signin_btn_text_light=2131230953;
	public final static int common_google_signin_btn_text_light_focused=2131230954;
	public final static int common_google_signin_btn_text_light_normal=2131230955;
	public final static int common_google_signin_btn_text_light_normal_background=2131230956;
	/**
	 * Two googleg entries, disabled and standard, at consecutive values.
	 */
	public final static int googleg_disabled_color_18=2131231045;
	public final static int googleg_standard_color_18=2131231046;
	/**
	 * Seven equalizer-effect icons at consecutive values, none of which has a matching color in
	 * ColorResources.
	 */
	public final static int ic_equalizer_effect_baritone=2131231108;
	public final static int ic_equalizer_effect_echo=2131231109;
	public final static int ic_equalizer_effect_elf=2131231110;
	public final static int ic_equalizer_effect_giant=2131231111;
	public final static int ic_equalizer_effect_robot=2131231112;
	public final static int ic_equalizer_effect_squirrel=2131231113;
	public final static int ic_equalizer_effect_vibrato=2131231114;
	/**
	 * These pair by name with time_effect_color_rapid and time_effect_color_slow_motion in
	 * ColorResources.
	 */
	public final static int ic_time_effect_rapid=2131231214;
	public final static int ic_time_effect_slow_motion=2131231215;
	/**
	 * Transition icons come in threes: a base drawable, then _active and _inactive variants, each
	 * one value apart. There are eleven kinds: empty, fade, four scroll directions, spin and four
	 * whip directions. The thumb set repeats the same eleven, so 2 * 11 * 3 = 66 entries run from
	 * 2131231226 to 2131231291.
	 */
	public final static int ic_transition_empty=2131231226;
	public final static int ic_transition_empty_active=2131231227;
	public final static int ic_transition_empty_inactive=2131231228;
	public final static int ic_transition_fade=2131231229;
	public final static int ic_transition_fade_active=2131231230;
	public final static int ic_transition_fade_inactive=2131231231;
	public final static int ic_transition_scroll_down=2131231232;
	public final static int ic_transition_scroll_down_active=2131231233;
	public final static int ic_transition_scroll_down_inactive=2131231234;
	public final static int ic_transition_scroll_left=2131231235;
	public final static int ic_transition_scroll_left_active=2131231236;
	public final static int ic_transition_scroll_left_inactive=2131231237;
	public final static int ic_transition_scroll_right=2131231238;
	public final static int ic_transition_scroll_right_active=2131231239;
	public final static int ic_transition_scroll_right_inactive=2131231240;
	public final static int ic_transition_scroll_up=2131231241;
	public final static int ic_transition_scroll_up_active=2131231242;
	public final static int ic_transition_scroll_up_inactive=2131231243;
	public final static int ic_transition_spin=2131231244;
	public final static int ic_transition_spin_active=2131231245;
	public final static int ic_transition_spin_inactive=2131231246;
	/**
	 * Alphabetical order puts the whole thumb set between spin and the non-thumb whip kinds. The
	 * two sets are therefore interleaved by value rather than split into halves.
	 */
	public final static int ic_transition_thumb_empty=2131231247;
	public final static int ic_transition_thumb_empty_active=2131231248;
	public final static int ic_transition_thumb_empty_inactive=2131231249;
	public final static int ic_transition_thumb_fade=2131231250;
	public final static int ic_transition_thumb_fade_active=2131231251;
	public final static int ic_transition_thumb_fade_inactive=2131231252;
	public final static int ic_transition_thumb_scroll_down=2131231253;
	public final static int ic_transition_thumb_scroll_down_active=2131231254;
	public final static int ic_transition_thumb_scroll_down_inactive=2131231255;
	public final static int ic_transition_thumb_scroll_left=2131231256;
	public final static int ic_transition_thumb_scroll_left_active=2131231257;
	public final static int ic_transition_thumb_scroll_left_inactive=2131231258;
	public final static int ic_transition_thumb_scroll_right=2131231259;
	public final static int ic_transition_thumb_scroll_right_active=2131231260;
	public final static int ic_transition_thumb_scroll_right_inactive=2131231261;
	public final static int ic_transition_thumb_scroll_up=2131231262;
	public final static int ic_transition_thumb_scroll_up_active=2131231263;
	public final static int ic_transition_thumb_scroll_up_inactive=2131231264;
	public final static int ic_transition_thumb_spin=2131231265;
	public final static int ic_transition_thumb_spin_active=2131231266;
	public final static int ic_transition_thumb_spin_inactive=2131231267;
	public final static int ic_transition_thumb_whip_down=2131231268;
	public final static int ic_transition_thumb_whip_down_active=2131231269;
	public final static int ic_transition_thumb_whip_down_inactive=2131231270;
	public final static int ic_transition_thumb_whip_left=2131231271;
	public final static int ic_transition_thumb_whip_left_active=2131231272;
	public final static int ic_transition_thumb_whip_left_inactive=2131231273;
	public final static int ic_transition_thumb_whip_right=2131231274;
	public final static int ic_transition_thumb_whip_right_active=2131231275;
	public final static int ic_transition_thumb_whip_right_inactive=2131231276;
	public final static int ic_transition_thumb_whip_up=2131231277;
	public final static int ic_transition_thumb_whip_up_active=2131231278;
	public final static int ic_transition_thumb_whip_up_inactive=2131231279;
	/**
	 * The non-thumb whip directions resume here, after the thumb set.
	 */
	public final static int ic_transition_whip_down=2131231280;
	public final static int ic_transition_whip_down_active=2131231281;
	public final static int ic_transition_whip_down_inactive=2131231282;
	public final static int ic_transition_whip_left=2131231283;
	public final static int ic_transition_whip_left_active=2131231284;
	public final static int ic_transition_whip_left_inactive=2131231285;
	public final static int ic_transition_whip_right=2131231286;
	public final static int ic_transition_whip_right_active=2131231287;
	public final static int ic_transition_whip_right_inactive=2131231288;
	public final static int ic_transition_whip_up=2131231289;
	public final static int ic_transition_whip_up_active=2131231290;
	public final static int ic_transition_whip_up_inactive=2131231291;
	/**
	 * Twenty-six visual-effect icons at consecutive values from 2131231304 to 2131231329. Numbered
	 * names such as glitch2, vhs2 or transition1 to transition4 are separate entries, and only ten
	 * of these names have a visual_effect_color_ entry in ColorResources.
	 */
	public final static int ic_visual_effect_acid_whip=2131231304;
	public final static int ic_visual_effect_cathode=2131231305;
	public final static int ic_visual_effect_dslr_kaleidoscope=2131231306;
	public final static int ic_visual_effect_dv_cam=2131231307;
	public final static int ic_visual_effect_flash=2131231308;
	public final static int ic_visual_effect_glitch=2131231309;
	public final static int ic_visual_effect_glitch2=2131231310;
	public final static int ic_visual_effect_glitch3=2131231311;
	public final static int ic_visual_effect_heat_map=2131231312;
	public final static int ic_visual_effect_kaleidoscope=2131231313;
	public final static int ic_visual_effect_lumiere=2131231314;
	public final static int ic_visual_effect_pixel_dynamic=2131231315;
	public final static int ic_visual_effect_pixel_static=2131231316;
	public final static int ic_visual_effect_polaroid=2131231317;
	public final static int ic_visual_effect_rave=2131231318;
	public final static int ic_visual_effect_soul=2131231319;
	public final static int ic_visual_effect_stars=2131231320;
	public final static int ic_visual_effect_transition1=2131231321;
	public final static int ic_visual_effect_transition2=2131231322;
	public final static int ic_visual_effect_transition3=2131231323;
	public final static int ic_visual_effect_transition4=2131231324;
	public final static int ic_visual_effect_tv_foam=2131231325;
	public final static int ic_visual_effect_vhs=2131231326;
	public final static int ic_visual_effect_vhs2=2131231327;
	public final static int ic_visual_effect_zoom=2131231328;
	public final static int ic_visual_effect_zoom2=2131231329;
	/**
	 * Twelve consecutive notification entries. notify_panel_notification_icon_bg ends the table
	 * because notify sorts after notification.
	 */
	public final static int notification_action_background=2131231381;
	public final static int notification_bg=2131231382;
	public final static int notification_bg_low=2131231383;
	public final static int notification_bg_low_normal=2131231384;
	public final static int notification_bg_low_pressed=2131231385;
	public final static int notification_bg_normal=2131231386;
	public final static int notification_bg_normal_pressed=2131231387;
	public final static int notification_icon_background=2131231388;
	public final static int notification_template_icon_bg=2131231389;
	public final static int notification_template_icon_low_bg=2131231390;
	public final static int notification_tile_bg=2131231391;
	public final static int notify_panel_notification_icon_bg=2131231392;
}
