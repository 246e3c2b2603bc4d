/*
 * Lists the interaction kinds and ties each to a theme attribute id, so the concrete resource is
 * resolved through the current theme rather than fixed here.
 */
package com.fenriro.sdk.editor.model;

import androidx.annotation.AttrRes;

import com.fenriro.sdk.resources4.R;

public enum InteractionType {
    QUESTION(R.attr.interactions_list_question),
    QUIZ(R.attr.interactions_list_quiz),
    INTEREST(R.attr.interactions_list_interest),
    POLL(R.attr.interactions_list_poll);

    private final int attrResId;

    InteractionType(@AttrRes int attrResId) {
        this.attrResId = attrResId;
    }

    @AttrRes
    public final int getAttrResId() {
        return attrResId;
    }
}
