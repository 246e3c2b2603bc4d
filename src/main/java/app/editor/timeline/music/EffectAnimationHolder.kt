/*
 * Stands in for a media loader with a hidden placeholder view and no real animation. start()
 * reports the end at once and cancel() reports a cancel, both to the listener stored by
 * start(listener) and both passing the same empty ObjectAnimator. start(listener) must come first,
 * or nothing is reported.
 */
package app.editor.timeline.music

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.fenriro.sdk.core.data.MediaLoader
import com.fenriro.sdk.core.ui.AnimationCallback

class EffectAnimationHolder : MediaLoader {

    private var listener: AnimationCallback? = null
    private var placeholderView: View? = null
    private val animator: Animator = ObjectAnimator()

    private fun createPlaceholderView(context: Context): View {
        return View(context).apply {
            this.visibility = View.GONE
            placeholderView = this
        }
    }

    override fun createView(context: Context): View {
        return placeholderView ?: createPlaceholderView(context)
    }

    override fun start() {
        listener?.onAnimationEnd(animator)
    }

    override fun start(listener: AnimationCallback?) {
        this.listener = listener
    }

    override fun cancel() {
        listener?.onAnimationCancel(animator)
    }
}
