package com.fenriro.sdk.core.ui;

import androidx.annotation.StyleRes;

/**
 * R.style values of this package under the names the code reads them by.
 */
public final class StyleIds {
    @StyleRes
    public static final int TextEffectItemActive = R.style.TextEffectItemActive;
    @StyleRes
    public static final int TextEffectItemNormal = R.style.TextEffectItemNormal;
    @StyleRes
    public static final int TextWhite17 = R.style.TextWhite17;

    private StyleIds() {
    }
}
