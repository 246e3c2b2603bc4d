/*
 * Holds one array resource id, set in a static block, not inlined.
 */
package com.fenriro.sdk.core.ui;

import androidx.annotation.ArrayRes;

public final class ThrobberResources {

    @ArrayRes
    public static final int throbber_default_gradient_colors;

    static {
        throbber_default_gradient_colors = 2130903053;
    }
}
