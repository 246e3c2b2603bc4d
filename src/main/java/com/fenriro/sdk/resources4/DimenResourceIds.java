/*
 * Holds integer identifiers for resources as public static final fields. Most are compile-time
 * constants that the compiler copies into every class reading them, so changing a value requires
 * recompiling those classes. Five of the interaction_ fields instead get their values in the
 * static initializer and are read at run time.
 */
package com.fenriro.sdk.resources4;

/**
 * Values are not contiguous, so callers must look up each field by name rather than compute one
 * identifier from another.
 */
public final class DimenResourceIds {
	
	public static final int abc_config_activityDefaultDur = 2131427328;
	public static final int abc_config_activityShortDur = 2131427329;
	public static final int app_bar_elevation_anim_duration = 2131427330;
	public static final int bottom_sheet_slide_duration = 2131427331;
	public static final int cancel_button_image_alpha = 2131427332;
	public static final int config_tooltipAnimTime = 2131427333;
	public static final int design_snackbar_text_max_lines = 2131427336;
	public static final int design_tab_indicator_anim_duration_ms = 2131427337;
	public static final int exo_media_button_opacity_percentage_disabled = 2131427338;
	public static final int exo_media_button_opacity_percentage_enabled = 2131427339;
	public static final int google_play_services_version = 2131427340;
	public static final int hide_password_duration = 2131427341;
	public static final int interaction_interest_length_limit = 2131427342;
	/**
	 * This field and the other four without an initializer are blank finals: they are not constant
	 * expressions, cannot appear as case labels, and hold 0 until the static block below has run.
	 */
	public static final int interaction_invalid_animation_duration;
	public static final int interaction_poll_answer_lines_limit;
	public static final int interaction_question_lines_limit;
	public static final int interaction_quiz_answer_length_limit = 2131427346;
	public static final int interaction_quiz_answer_lines_limit;
	public static final int interaction_quiz_max_answers;
	public static final int interaction_quiz_popup_appearance_duration = 2131427349;
	public static final int m3_btn_anim_delay_ms = 2131427350;
	public static final int m3_btn_anim_duration_ms = 2131427351;
	public static final int m3_card_anim_delay_ms = 2131427352;
	public static final int m3_card_anim_duration_ms = 2131427353;
	public static final int m3_chip_anim_duration = 2131427354;
	public static final int m3_sys_motion_duration_long1 = 2131427355;
	public static final int m3_sys_motion_duration_long2 = 2131427356;
	public static final int m3_sys_motion_duration_medium1 = 2131427357;
	public static final int m3_sys_motion_duration_medium2 = 2131427358;
	public static final int m3_sys_motion_duration_short1 = 2131427359;
	public static final int m3_sys_motion_duration_short2 = 2131427360;
	public static final int m3_sys_motion_path = 2131427361;
	public static final int m3_sys_shape_large_corner_family = 2131427362;
	public static final int m3_sys_shape_medium_corner_family = 2131427363;
	public static final int m3_sys_shape_small_corner_family = 2131427364;
	public static final int material_motion_duration_long_1 = 2131427365;
	public static final int material_motion_duration_long_2 = 2131427366;
	public static final int material_motion_duration_medium_1 = 2131427367;
	public static final int material_motion_duration_medium_2 = 2131427368;
	public static final int material_motion_duration_short_1 = 2131427369;
	public static final int material_motion_duration_short_2 = 2131427370;
	public static final int material_motion_path = 2131427371;
	public static final int mtrl_badge_max_character_count = 2131427372;
	public static final int mtrl_btn_anim_delay_ms = 2131427373;
	public static final int mtrl_btn_anim_duration_ms = 2131427374;
	public static final int mtrl_calendar_header_orientation = 2131427375;
	public static final int mtrl_calendar_selection_text_lines = 2131427376;
	public static final int mtrl_calendar_year_selector_span = 2131427377;
	public static final int mtrl_card_anim_delay_ms = 2131427378;
	public static final int mtrl_card_anim_duration_ms = 2131427379;
	public static final int mtrl_chip_anim_duration = 2131427380;
	public static final int mtrl_tab_indicator_anim_duration_ms = 2131427381;
	public static final int mtrl_view_gone = 2131427382;
	public static final int mtrl_view_invisible = 2131427383;
	public static final int mtrl_view_visible = 2131427384;
	public static final int show_password_duration = 2131427387;
	public static final int status_bar_notification_info_maxnum = 2131427388;

	static {
		// Each blank final must be assigned exactly once here, or the class fails to compile;
		// these assignments run once, when the class is first initialized.
		interaction_invalid_animation_duration = 2131427343;
		interaction_poll_answer_lines_limit = 2131427344;
		interaction_question_lines_limit = 2131427345;
		interaction_quiz_answer_lines_limit = 2131427347;
		interaction_quiz_max_answers = 2131427348;
	}
}
