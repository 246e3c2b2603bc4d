/*
 * Defines the fixed palette for text on video, each entry tied to a color resource.
 * availableColors is the pickable set, findByColorRes maps a stored resource id back to an entry,
 * and getPairColor picks the partner color for a chosen foreground or background.
 */
package com.fenriro.sdk.k.n.palette

import com.fenriro.sdk.veui.R

internal enum class TextOnVideoColor(val colorRes: Int) {

    WHITE(R.color.text_on_video_white),
    BLACK(R.color.text_on_video_black),
    YELLOW(R.color.text_on_video_yellow),
    RED(R.color.text_on_video_red),
    BLUE(R.color.text_on_video_blue),
    GREEN_NEON(R.color.text_on_video_greenNeon),
    DARK_BLUE(R.color.text_on_video_darkBlue),
    PURPLE(R.color.text_on_video_purple),
    MINT_GREEN(R.color.text_on_video_mintGreen),
    BROWN(R.color.text_on_video_brown),
    MAIN_GRAY(R.color.text_on_video_mainGray),
    GRAY(R.color.text_on_video_gray),
    TRANSPARENT(R.color.text_on_video_transparent);

    companion object {

        val DEFAULT_FOREGROUND = WHITE
        /**
         * Twelve entries in declaration order; TRANSPARENT is left out, so it cannot be picked
         * directly.
         */
        val availableColors = arrayOf(
            DEFAULT_FOREGROUND,
            BLACK,
            YELLOW,
            RED,
            BLUE,
            GREEN_NEON,
            DARK_BLUE,
            PURPLE,
            MINT_GREEN,
            BROWN,
            MAIN_GRAY,
            GRAY
        )

        /**
         * Every pickable color pairs with TRANSPARENT here.
         */
        private val foregroundColorPairs = mapOf(
            DEFAULT_FOREGROUND to TRANSPARENT,
            BLACK to TRANSPARENT,
            YELLOW to TRANSPARENT,
            RED to TRANSPARENT,
            BLUE to TRANSPARENT,
            GREEN_NEON to TRANSPARENT,
            DARK_BLUE to TRANSPARENT,
            PURPLE to TRANSPARENT,
            MINT_GREEN to TRANSPARENT,
            BROWN to TRANSPARENT,
            MAIN_GRAY to TRANSPARENT,
            GRAY to TRANSPARENT,
        )

        /**
         * Maps each pickable color to BLACK or WHITE, for example YELLOW and GRAY to BLACK and RED
         * to WHITE.
         */
        private val backgroundColorPairs = mapOf(
            WHITE to BLACK,
            BLACK to WHITE,
            YELLOW to BLACK,
            RED to WHITE,
            BLUE to WHITE,
            GREEN_NEON to WHITE,
            DARK_BLUE to WHITE,
            PURPLE to WHITE,
            MINT_GREEN to WHITE,
            BROWN to WHITE,
            MAIN_GRAY to WHITE,
            GRAY to BLACK,
        )

        fun findByColorRes(
            colorRes: Int,
            defaultColor: TextOnVideoColor,
        ): TextOnVideoColor {

            // Linear scan in declaration order; the first match wins, and an unknown id returns
            // defaultColor.
            return values().firstOrNull { textOnVideoColor ->
                textOnVideoColor.colorRes == colorRes
            } ?: defaultColor
        }
    }

    /**
     * Looks up this color in the foreground or background map; TRANSPARENT is a key in neither, so
     * getValue throws NoSuchElementException for it. RED gives TRANSPARENT for true and WHITE for
     * false.
     */
    fun getPairColor(isForeground: Boolean): TextOnVideoColor {
        return if (isForeground) {
            foregroundColorPairs.getValue(this)
        } else {
            backgroundColorPairs.getValue(this)
        }
    }
}
