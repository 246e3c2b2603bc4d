/*
 * Declares blurring a bitmap in place by radius, or from a source into a destination, plus
 * release.
 */
package com.fenriro.sdk.core.ui.widget.blur;

import android.graphics.Bitmap;

public interface BitmapBlur {

    void blurWithRadius(Bitmap bitmap, float radius);

    void blurInto(Bitmap src, Bitmap dest);

    void release();
}
