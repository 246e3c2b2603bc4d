/*
 * Receives an Android Context through a single attach call.
 */
package com.fenriro.sdk.core;

import android.content.Context;

public interface ContextInitializer {
    void attachContext(Context context);
}
