/*
 * Supplies the list of font items offered as selectable effects.
 */
package com.fenriro.sdk.veui.ui;

import com.fenriro.sdk.k.n.palette.FontItem;

import java.util.List;

public interface EffectsProvider {
    List<FontItem> getEffects();
}
