/*
 * Callback that receives one thumbnail bitmap tagged with its source id and index.
 */
package com.fenriro.sdk.ve.thumbs;

import android.graphics.Bitmap;
import android.os.ParcelUuid;

public interface ThumbCallback {
    void onThumbReady(ParcelUuid source, int index, Bitmap thumb);
}
