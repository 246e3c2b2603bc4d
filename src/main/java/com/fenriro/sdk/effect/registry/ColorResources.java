/*
 * Holds named int color constants for effects and shared UI styles. Each static final int set to a
 * literal is a compile-time constant, so javac copies the value into every class that reads it. A
 * changed value therefore takes effect there only after those classes are recompiled.
 */
package com.fenriro.sdk.effect.registry;

public final class ColorResources {
	/**
	 * transparent and effect_default_color lead the table out of numeric order; every entry after
	 * them ascends.
	 */
	public final static int transparent=2131100371;
	public final static int effect_default_color=2131099787;
	public final static int androidx_core_ripple_material_light=2131099675;
	public final static int androidx_core_secondary_text_default_material_light=2131099676;
	public final static int common_google_signin_btn_text_dark=2131099727;
	public final static int common_google_signin_btn_text_dark_default=2131099728;
	public final static int common_google_signin_btn_text_dark_disabled=2131099729;
	public final static int common_google_signin_btn_text_dark_focused=2131099730;
	public final static int common_google_signin_btn_text_dark_pressed=2131099731;
	public final static int common_google_signin_btn_text_light=2131099732;
	public final static int common_google_signin_btn_text_light_default=2131099733;
	public final static int common_google_signin_btn_text_light_disabled=2131099734;
	public final static int common_google_signin_btn_text_light_focused=2131099735;
	public final static int common_google_signin_btn_text_light_pressed=2131099736;
	public final static int common_google_signin_btn_tint=2131099737;
	public final static int notification_action_color_filter=2131100305;
	public final static int notification_icon_bg_color=2131100306;
	public final static int ripple_material_light=2131100322;
	public final static int secondary_text_default_material_light=2131100329;
	/**
	 * There are colors for exactly the two time effects, and their names match the two time-effect
	 * icons in DrawableResources.
	 */
	public final static int time_effect_color_rapid=2131100366;
	public final static int time_effect_color_slow_motion=2131100367;
	/**
	 * These ten visual-effect colors cover a subset of the visual-effect icons in
	 * DrawableResources. Names such as kaleidoscope, stars or heat_map have an icon but no color
	 * here.
	 */
	public final static int visual_effect_color_acid_whip=2131100377;
	public final static int visual_effect_color_cathode=2131100378;
	public final static int visual_effect_color_flash=2131100379;
	public final static int visual_effect_color_glitch=2131100380;
	public final static int visual_effect_color_polaroid=2131100381;
	public final static int visual_effect_color_rave=2131100382;
	public final static int visual_effect_color_soul=2131100383;
	public final static int visual_effect_color_tv_foam=2131100384;
	public final static int visual_effect_color_vhs=2131100385;
	public final static int visual_effect_color_zoom=2131100386;
}
