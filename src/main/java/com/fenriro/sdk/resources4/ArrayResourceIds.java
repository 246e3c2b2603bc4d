/*
 * Holds integer identifiers for array resources as public static final fields. All are
 * compile-time constants except interaction_quiz_default_answers, which is given its value in the
 * static initializer.
 */
package com.fenriro.sdk.resources4;

public final class ArrayResourceIds {
	
	public static final int com_google_android_gms_fonts_certs = 2130903040;
	public static final int com_google_android_gms_fonts_certs_dev = 2130903041;
	public static final int com_google_android_gms_fonts_certs_prod = 2130903042;
	public static final int editor_text_sizes = 2130903043;
	public static final int exo_playback_speeds = 2130903044;
	public static final int exo_speed_multiplied_by_100 = 2130903045;
	public static final int interaction_poll_text_sizes = 2130903046;
	/**
	 * Having no initializer here makes this field not a constant expression: callers read it after
	 * class initialization instead of inlining it, and it cannot be used as a switch case label or
	 * annotation value.
	 */
	public static final int interaction_quiz_default_answers;
	public static final int preloaded_fonts = 2130903048;
	public static final int throbber_default_gradient_colors = 2130903053;

	static {
		interaction_quiz_default_answers = 2130903047;
	}
}
