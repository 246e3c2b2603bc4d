/*
 * ViewFactory whose createView returns null for every context, creating no view.
 */
package com.fenriro.sdk.veui.ui.trimmer;

import android.content.Context;
import android.view.View;

import com.fenriro.sdk.core.data.ViewFactory;

public final class VeDataSource implements ViewFactory {
    @Override
    public View createView(Context context) {
        return null;
    }
}
