/*
 * Inflates the view_transition_icon layout into itself and offers setters for the icon image and
 * its size. findCachedView looks up a child by id once and keeps it in a map, so later setters
 * skip findViewById.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.IdRes
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.editor.R

internal class TransitionIconView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
): FrameLayout(context, attrs, defStyle) {

    private val viewCache = mutableMapOf<Int, View>()

    init {
        context.layoutInflater.inflate(R.layout.view_transition_icon, this)
    }

    fun <T : View> findCachedView(@IdRes resourceId: Int): T? {
        var view = viewCache[resourceId]
        if (view == null) {
            view = findViewById(resourceId)
            // Ids that are not found are not cached, so each lookup for them searches the views
            // again.
            if (null != view) {
                viewCache.put(resourceId, view)
            }
        }
        return view as? T
    }

    fun setIcon(imageRes: Int) {
        findCachedView<ImageView>(R.id.transitionIconView)!!.setImageResource(imageRes)
        // The tag stores the resource id so the current icon can be read back from the view.
        findCachedView<ImageView>(R.id.transitionIconView)!!.tag = imageRes
    }

    fun setIconSize(imageSize: Int) {
        findCachedView<ImageView>(R.id.transitionIconView)!!.apply {
            // Assigning layoutParams again makes the view request a new layout at the new size.
            layoutParams = layoutParams.apply {
                width = imageSize
                height = imageSize
            }
        }
    }

}
