package com.fenriro.sdk.core.ui;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.data.TrackData;

/**
 * Generic listener for propagating selected items.
 */
public interface ItemSelectionListener {

    /**
     * Called when the item has been selected.
     *
     * @param item the selected item
     */
    void onItemSelected(@NonNull TrackData item);
}
