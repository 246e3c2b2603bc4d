package com.fenriro.sdk.veui.ui;

import com.fenriro.sdk.editor.model.StickerEffectCreationParams;

/**
 * Passes a result back to the caller
 */
public interface ResultCallback {

    /**
     * Receives the sticker creation parameters produced for the caller.
     */
    void onResult(StickerEffectCreationParams effectParams);
}
