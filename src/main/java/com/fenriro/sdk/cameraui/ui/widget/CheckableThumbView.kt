/*
 * Shows one gallery thumbnail that can be checked. setResource stores the resource, draws the
 * border only when it is checked, and snaps the scale back to the unchecked value. animateScale
 * then animates toward the checked or unchecked scale over 200 ms. When the attributes are absent,
 * the scales default to 1.2 and 1.0 and the padding to 0. galleryResource is lateinit, so
 * animateScale needs setResource to have run first.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.ui.extensions.applyPadding
import com.fenriro.sdk.core.ui.widget.BorderedImageView

internal class CheckableThumbView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val checkedScale: Float
    private val uncheckedScale: Float
    private lateinit var galleryResource: CheckableSimpleGalleryResource

    init {
        View.inflate(context, R.layout.view_checkable_gallery_item, this)
        context.obtainStyledAttributes(attrs, R.styleable.CheckableEffectView).apply {
            checkedScale = getFloat(R.styleable.CheckableEffectView_scale_checked, 1.2f)
            uncheckedScale = getFloat(R.styleable.CheckableEffectView_scale_unchecked, 1.0f)
            val padding = getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
            findViewById<BorderedImageView>(R.id.thumbImageView).applyPadding(padding, padding, padding, padding)
            recycle()
        }
        clipChildren = false
    }

    fun animateScale() {
        animate().let {
            val scale = if (galleryResource.checked) checkedScale else uncheckedScale
            it.scaleX(scale)
            it.scaleY(scale)
            it.setDuration(200)
            it.start()
        }
    }

    fun setResource(newEffect: CheckableSimpleGalleryResource) {
        galleryResource = newEffect
        applyState()
    }

    private fun applyState() {
        findViewById<BorderedImageView>(R.id.thumbImageView).apply {
            drawBorder = galleryResource.checked
        }
        // The scale is reset without animation, so a checked thumb reaches checkedScale only after
        // animateScale runs.
        scaleX = uncheckedScale
        scaleY = uncheckedScale
    }

}
