/*
 * Builds a View for a given Context; MediaLoader extends this contract.
 */
package com.fenriro.sdk.core.data;

import android.content.Context;
import android.view.View;

public interface ViewFactory {
    View createView(Context context);
}
