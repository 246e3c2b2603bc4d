/*
 * Shows a wait overlay, inflated from a layout, with a blurred backdrop, an optional image and a
 * note text. Images come from a bitmap or from a Uri through an ImageLoader set beforehand, and
 * either path makes the blur and the image visible, while an empty Uri shows only the blur. Hiding
 * the view with GONE drops the image bitmap.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.extensions.isEmptyUri
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.LayoutIds
import com.fenriro.sdk.core.ui.ViewIds
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.widget.blur.BlurView

/**
 * Simple wait dialog view.
 * <p>Use <b>setText</b> to set the main text of the dialog.</p>
 */
class WaitDialogView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Set through setImageLoader. While it is null, loadUri still reveals the image view but loads
     * nothing into it.
     */
    private var imageLoader: ImageLoader? = null

    init {
        context.layoutInflater.inflate(LayoutIds.layout_wait_dialog, this)
        // Because the overlay is clickable, it consumes touches, so views beneath it do not
        // receive them while it is shown.
        isClickable = true
        isFocusable = true
    }

    private fun showContent() {
        findViewById<BlurView>(ViewIds.waitDialogBlurView).apply {
            visibility = View.VISIBLE
        }

        findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the blurred backdrop visible and takes the image out of the layout.
     */
    fun hideImage() {
        findViewById<BlurView>(ViewIds.waitDialogBlurView).apply {
            visibility = View.VISIBLE
        }

        findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).apply {
            visibility = View.GONE
        }
    }

    fun setPicture(picture: Bitmap) {
        findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).setImageBitmap(picture)
        showContent()
    }

    fun loadUri(uri: Uri) {
        when {
            // An empty Uri follows the same path as hideImage instead of loading anything.
            uri.isEmptyUri() -> hideImage()
            else -> {
                imageLoader?.loadImage(
                    view = findViewById(ViewIds.waitDialogImageView),
                    uri = uri,
                )

                showContent()
            }
        }
    }

    fun setImageLoader(loader: ImageLoader) {
        imageLoader = loader
    }

    fun setText(resId: Int) {
        findViewById<TextView>(ViewIds.waitDialogNoteView).setText(resId)
    }

    /**
     * Set visibility of the view.
     */
    override fun setVisibility(visibility: Int) {
        // Clearing the bitmap on GONE drops the image view's reference to the last picture;
        // INVISIBLE keeps it.
        if (visibility == View.GONE) {
            findViewById<AppCompatImageView>(ViewIds.waitDialogImageView).setImageBitmap(null)
        }

        super.setVisibility(visibility)
    }
}
