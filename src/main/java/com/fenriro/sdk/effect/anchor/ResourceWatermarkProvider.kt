/*
 * Supplies a bitmap by decoding one bundled drawable resource through the given context; decoding
 * failure yields null.
 */
package com.fenriro.sdk.effect.anchor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenriro.sdk.editor.Drawables

internal class ResourceWatermarkProvider(
    private val context: Context,
) : BitmapProvider {
    override fun getBitmap(): Bitmap? =
        BitmapFactory.decodeResource(context.resources, Drawables.df_fsfw)
}
