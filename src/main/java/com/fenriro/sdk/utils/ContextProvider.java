/*
 * Holds one process-wide Context and lends it, its AssetManager and raw resource streams to
 * callers; setContext must run before any getter, since the field starts null.
 */
package com.fenriro.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import java.io.InputStream;

@Keep
public class ContextProvider {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static AssetManager getAsset() {
        return sContext.getAssets();
    }

    public static Context getContext() {
        return sContext;
    }

    public static InputStream openRawResource(final int resourceId) {
        return sContext.getResources().openRawResource(resourceId);
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the static
        // field.
        sContext = context.getApplicationContext();
    }
}
