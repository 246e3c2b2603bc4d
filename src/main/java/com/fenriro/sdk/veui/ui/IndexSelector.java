package com.fenriro.sdk.veui.ui;

import java.util.List;

/**
 * Provides indices of items
 */
public interface IndexSelector {

    /**
     * Get currently selected index
     */
    int getSelectedIndex();

    /**
     * Get a list of all selectable indices
     */
    List<Integer> getIndices();

    /**
     * Get index next to selectedIndex.
     * @param selectedIndex currently selected index
     * @param forward direction of the change
     * @return index of the next element
     */
    int getPositionFor(int selectedIndex, boolean forward);

}
