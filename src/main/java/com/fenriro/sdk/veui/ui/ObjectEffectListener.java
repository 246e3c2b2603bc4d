/*
 * Receives a preview bitmap with its text appearance and button padding, the selection and
 * deselection of a text effect, and a clear() call.
 */
package com.fenriro.sdk.veui.ui;

import android.graphics.Bitmap;

import com.fenriro.sdk.k.n.palette.TextOnVideoAppearanceParams;
import com.fenriro.sdk.veui.domain.effects.ObjectEffect;

/**
 * Listens to changes in the selected effect
 */
public interface ObjectEffectListener {
    void showPreview(Bitmap bitmap,
                     TextOnVideoAppearanceParams textOnVideoAppearanceParams,
                     float selectedButtonsPadding
    );
    void onEffectSelected(ObjectEffect.TextEffect textSticker);
    void onEffectDeselected(ObjectEffect.TextEffect textSticker);
    void clear();
}
