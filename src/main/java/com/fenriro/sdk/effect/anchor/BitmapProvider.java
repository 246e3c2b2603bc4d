/*
 * Contract for any object that can supply an Android Bitmap on request.
 */
package com.fenriro.sdk.effect.anchor;

import android.graphics.Bitmap;

public interface BitmapProvider {

    Bitmap getBitmap();
}
