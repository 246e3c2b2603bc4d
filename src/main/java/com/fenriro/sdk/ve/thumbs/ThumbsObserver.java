/*
 * Receives thumbnail outcomes: bitmaps keyed by source id on success, collected result metadata,
 * or an error; it can also be disposed.
 */
package com.fenriro.sdk.ve.thumbs;

import android.graphics.Bitmap;
import android.os.ParcelUuid;

import java.util.List;
import java.util.Map;

public interface ThumbsObserver {
    void onSuccess(Map<ParcelUuid, ? extends List<Bitmap>> map);
    void onResult(ThumbCollector.ResultVideoThumbsMeta resultThumbsMeta);
    void onError(Throwable e);
    void dispose();
}
