/*
 * Supplies no bitmap: getBitmap always returns null, bound in SdkModule.
 */
package com.fenriro.sdk.di3

import android.graphics.Bitmap
import com.fenriro.sdk.effect.anchor.BitmapProvider

internal class EmptyBitmapProvider : BitmapProvider {

    override fun getBitmap(): Bitmap? = null
}
