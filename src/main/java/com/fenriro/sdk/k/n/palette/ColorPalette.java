/*
 * Adapts the text-on-video color set to the IndexSelector contract, where each "index" is an
 * Android color resource id and not a list position. getIndices gives the ids of all available
 * colors in their listed order. getSelectedIndex gives the id of the default foreground color.
 * getPositionFor maps one such id to the id of its pair color.
 */
package com.fenriro.sdk.k.n.palette;

import com.fenriro.sdk.veui.ui.IndexSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IndexSelector} over the color resources of all available {@link TextOnVideoColor} values.
 * <p>
 * Maps a color to its pair color using {@link TextOnVideoColor#getPairColor(boolean)}.
 */
public final class ColorPalette implements IndexSelector {

    private final List<Integer> colorResIds;
    private final int defaultColorRes;

    public ColorPalette() {
        final TextOnVideoColor[] colors = TextOnVideoColor.Companion.getAvailableColors();
        // The list is presized to the color count and filled in the order getAvailableColors
        // returns.
        final ArrayList<Integer> list = new ArrayList<>(colors.length);
        for (TextOnVideoColor it : colors) {
            list.add(it.getColorRes());
        }
        colorResIds = list;
        defaultColorRes = TextOnVideoColor.Companion.getDEFAULT_FOREGROUND().getColorRes();
    }

    @Override
    public int getPositionFor(int selectedIndex, boolean isUp) {
        // Finds the color whose resource id is selectedIndex, with the default foreground passed
        // as the second argument. It then returns the resource id of that color's pair for the
        // isUp direction.
        return TextOnVideoColor.Companion.findByColorRes(selectedIndex, TextOnVideoColor.Companion.getDEFAULT_FOREGROUND()).getPairColor(isUp).getColorRes();
    }

    @Override
    public List<Integer> getIndices() {
        return colorResIds;
    }

    @Override
    public int getSelectedIndex() {
        return defaultColorRes;
    }
}
