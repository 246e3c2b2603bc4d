/*
 * A ConstraintLayout tile that shows one effect's image and title and turns touches on the tile
 * into drag notifications for a TimelineDragListener. The init block inflates the layout and reads
 * the scale, corner, title, border and download-icon styling from XML attributes. setEffect must
 * run before any touch arrives, because the touch handler reads the lateinit effect. Pressing a
 * non-network effect scales the image up, and only a scale-up that ends without being cancelled
 * sends onDragUpdated and draws the border. Release or cancel scales the image back down, hides
 * the border and sends onDragFinished, except that releasing a network effect sends onDragStarted
 * instead.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.effect.Effect2
import com.fenriro.sdk.core.effect.isNetworkEffect
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.resources4.R.id as ViewIds

class ActionableEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Image scale while pressed and while at rest, taken from XML with defaults of 1.2 and 1.0.
     */
    private val checkedScale: Float
    private val uncheckedScale: Float

    private lateinit var effect: Effect2

    private var animator: ViewPropertyAnimator? = null
    /**
     * One listener is shared by every scale-up animation, so its cancelled flag is reset in
     * onAnimationStart for each new run.
     */
    private val animationListener = AnimationListener()

    var callback: TimelineDragListener? = null

    private inner class AnimationListener : Animator.AnimatorListener {

        /**
         * An Animator still calls onAnimationEnd after onAnimationCancel, so this flag is what
         * keeps a cancelled scale-up from reporting an update or drawing the border.
         */
        private var cancelled = false

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            if (!cancelled) {
                callback?.onDragUpdated(effect)
                findViewById<BorderedImageView>(ViewIds.effectImageView).drawBorder = true
            }
        }

        override fun onAnimationCancel(animator: Animator) {
            this@ActionableEffectView.animator = null
            cancelled = true
        }

        override fun onAnimationStart(animator: Animator) {
            cancelled = false
        }
    }

    init {
        context.layoutInflater.inflate(LayoutIds.view_actionable_effect, this)
        // Every attribute is read from this TypedArray before it is recycled below, and it must
        // not be touched after that.
        val data = context.obtainStyledAttributes(attr, StyleableAttrs.ActionableEffectView)
        checkedScale =
            data.getFloat(StyleableAttrs.ActionableEffectView_actionable_effect_scale_checked, 1.2f)
        uncheckedScale =
            data.getFloat(StyleableAttrs.ActionableEffectView_actionable_effect_scale_unchecked, 1.0f)
        val cornerRadius =
            data.getDimension(StyleableAttrs.ActionableEffectView_actionable_effect_corner_radius, 0f)
        findViewById<BorderedImageView>(ViewIds.effectImageView).apply {
            this.cornerRadius = cornerRadius
        }
        val titleVisible =
            data.getBoolean(StyleableAttrs.ActionableEffectView_actionable_effect_title_visible, true)
        findViewById<TextView>(ViewIds.effectTitleView).isVisible = titleVisible
        val borderDrawable =
            data.getResourceId(StyleableAttrs.ActionableEffectView_actionable_effect_border_drawable, 0)
        findViewById<BorderedImageView>(ViewIds.effectImageView).setBorderDrawable(borderDrawable)
        val downloadIcon = data.getResourceId(
            StyleableAttrs.ActionableEffectView_actionable_effect_download_icon,
            DrawableIds.ic_default
        )
        findViewById<ImageView>(ViewIds.effectDownloadBtn).setImageResource(downloadIcon)
        data.recycle()
        // Lets the image draw past this layout's bounds when it is enlarged, for example to 1.2
        // times its size.
        clipChildren = false
        setOnTouchListener(this::handleTouch)
    }

    private fun handleTouch(v: View, event: MotionEvent): Boolean {
        // While the effect is downloading, touches return false and are not consumed, so nothing
        // animates and no callback fires.
        val eff = effect
        if (eff.downloading) {
            return false
        }
        return when (event.action) {
            // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL;
            // network effects consume the press but do not animate.
            MotionEvent.ACTION_DOWN -> {
                if (!effect.isNetworkEffect()) {
                    animateScaleUp()
                }
                true
            }
            MotionEvent.ACTION_UP -> {
                // For a network effect, release starts the drag instead of finishing it.
                if (effect.isNetworkEffect()) {
                    callback?.onDragStarted(effect)
                } else {
                    animateScaleDown()
                    callback?.onDragFinished(effect)
                }
                true
            }
            // Cancel scales down and reports onDragFinished for every effect, network ones
            // included.
            MotionEvent.ACTION_CANCEL -> {
                animateScaleDown()
                callback?.onDragFinished(effect)
                true
            }
            else -> false
        }
    }

    private fun animateScaleUp() {
        with(findViewById<BorderedImageView>(ViewIds.effectImageView).animate()) {
            scaleX(checkedScale)
            scaleY(checkedScale)
            duration = 200
            setListener(animationListener)
            start()
        }
    }

    private fun animateScaleDown() {
        with(findViewById<BorderedImageView>(ViewIds.effectImageView).animate()) {
            clearAnimation()
            scaleX(uncheckedScale)
            scaleY(uncheckedScale)
            duration = 200
            // Removing the listener stops the scale-down from sending onDragUpdated or drawing the
            // border when it ends; the end action below hides the border instead.
            setListener(null)
            withEndAction {
                findViewById<BorderedImageView>(ViewIds.effectImageView).drawBorder = false
            }
            start()
        }
    }

    /**
     * Only the title is refreshed here; the touch handler reads the stored effect on later
     * touches.
     */
    fun setEffect(newEffect: Effect2) {
        effect = newEffect
        findViewById<TextView>(ViewIds.effectTitleView).text = effect.title
    }
}
