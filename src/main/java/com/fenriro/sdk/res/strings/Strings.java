/*
 * Holds int constants in one final class with no methods. All but one are fixed in their
 * declarations, while fenriro_token gets its value from the static initializer. The declared
 * values rise by one from 2131886222 to 2131886239, then jump to 2131886623, and fenriro_token's
 * 2131886178 lies below all of them.
 */
package com.fenriro.sdk.res.strings;

/**
 * Every field except fenriro_token is a compile-time constant, so its value is copied into calling
 * classes when they compile.
 */
public final class Strings {
    /**
     * As a blank final this is not a constant variable, so it cannot be a switch case label. The
     * first read of it from another class triggers initialization of Strings.
     */
    final public static int fenriro_token;

    /**
     * These are 18 consecutive values, each equal to 2131886222 plus its offset. For example,
     * common_google_play_services_install_title, the sixth field, is 2131886227.
     */
    final public static int common_google_play_services_enable_button = 2131886222;
    final public static int common_google_play_services_enable_text = 2131886223;
    final public static int common_google_play_services_enable_title = 2131886224;
    final public static int common_google_play_services_install_button = 2131886225;
    final public static int common_google_play_services_install_text = 2131886226;
    final public static int common_google_play_services_install_title = 2131886227;
    final public static int common_google_play_services_notification_channel_name = 2131886228;
    final public static int common_google_play_services_notification_ticker = 2131886229;
    final public static int common_google_play_services_unknown_issue = 2131886230;
    final public static int common_google_play_services_unsupported_text = 2131886231;
    final public static int common_google_play_services_update_button = 2131886232;
    final public static int common_google_play_services_update_text = 2131886233;
    final public static int common_google_play_services_update_title = 2131886234;
    final public static int common_google_play_services_updating_text = 2131886235;
    final public static int common_google_play_services_wear_update_text = 2131886236;
    final public static int common_open_on_phone = 2131886237;
    final public static int common_signin_button_text = 2131886238;
    final public static int common_signin_button_text_long = 2131886239;
    final public static int status_bar_notification_info_overflow = 2131886623;

    static {
        // The only assignment of fenriro_token; it runs once, when the class initializes.
        fenriro_token = 2131886178;
    }
}
