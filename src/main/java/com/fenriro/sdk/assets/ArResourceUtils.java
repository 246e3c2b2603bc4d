/*
 * Reports whether an asset directory lists any entries, and treats any failure as empty.
 */
package com.fenriro.sdk.assets;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public final class ArResourceUtils {
    private static final String TAG = "ArResourceManager";

    public static final boolean isAssetDirNonEmpty(AssetManager assetManager, String dirName) {
        return checkAssetDirNonEmpty(assetManager, dirName);
    }

    /**
     * Returns false when list gives null, gives an empty array or throws IOException; the
     * exception is logged as a warning, not rethrown.
     */
    private static final boolean checkAssetDirNonEmpty(AssetManager assetManager, String dirName) {
        boolean res = false;
        try {
            final String[] files = assetManager.list(dirName);
            if (files != null) {
                res = (files.length != 0);
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        return res;
    }
}
