package com.fenriro.sdk.editor.model;

import androidx.annotation.AttrRes;

import com.fenriro.sdk.resources4.AttrIds;

/**
 * Each interaction maps to a theme attribute, which must be resolved against the theme before use.
 */
public enum InteractionType {
    QUESTION(AttrIds.interactions_list_question),
    QUIZ(AttrIds.interactions_list_quiz),
    INTEREST(AttrIds.interactions_list_interest),
    POLL(AttrIds.interactions_list_poll);

    private final int attrResId;

    InteractionType(@AttrRes int attrResId) {
        this.attrResId = attrResId;
    }

    @AttrRes
    public final int getAttrResId() {
        return attrResId;
    }
}
