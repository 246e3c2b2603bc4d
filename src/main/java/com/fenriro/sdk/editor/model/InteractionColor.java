/*
 * Pairs each interaction colour with a start and an end Android colour resource id, read through
 * two final getters. The enum is package-private, so only code in this package can use it.
 */
package com.fenriro.sdk.editor.model;

import androidx.annotation.ColorRes;

import com.fenriro.sdk.resources4.R;

enum InteractionColor {
    ORANGE(R.color.interaction_on_video_orange_dark, R.color.interaction_on_video_orange_light),
    BLACK(R.color.interaction_on_video_black_dark, R.color.interaction_on_video_black_light),
    BLUE(R.color.interaction_on_video_blue_light, R.color.interaction_on_video_blue_dark),
    PURPLE(R.color.interaction_on_video_purple_light, R.color.interaction_on_video_purple_dark),
    PINK(R.color.interaction_on_video_pink_light, R.color.interaction_on_video_pink_dark),
    WHITE(R.color.white, R.color.white);

    /**
     * Start comes first: ORANGE and BLACK start with the resource named dark, BLUE, PURPLE and
     * PINK with the one named light, and WHITE uses white for both.
     */
    InteractionColor(@ColorRes int startColorRes, @ColorRes int endColorRes) {
        this.startColorRes = startColorRes;
        this.endColorRes = endColorRes;
    }

    private final int startColorRes;
    private final int endColorRes;

    @ColorRes
    public final int getStartColorRes() {
        return startColorRes;
    }

    @ColorRes
    public final int getEndColorRes() {
        return endColorRes;
    }
}
