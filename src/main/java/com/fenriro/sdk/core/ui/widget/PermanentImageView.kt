/*
 * An image view that can be frozen: while permanentState is true, setting an image from a
 * resource, drawable or bitmap, or setting a background resource, is ignored and the current
 * content stays.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PermanentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Starts false, so the view behaves like a plain AppCompatImageView until a caller sets it.
     */
    var permanentState = false

    override fun setImageResource(resId: Int) {
        if (!permanentState) {
            super.setImageResource(resId)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (!permanentState) {
            super.setImageDrawable(drawable)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (!permanentState) {
            super.setImageBitmap(bm)
        }
    }

    override fun setBackgroundResource(resid: Int) {
        if (!permanentState) {
            super.setBackgroundResource(resid)
        }
    }
}
