/*
 * Keeps a view's drag hit target in one of its tag slots, so any view can carry which part it
 * drags.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.view.View
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.HitTarget

internal fun View.getDragMode(): HitTarget? {
    return getTag(R.id.tag_timeline_drag_mode) as? HitTarget
}

internal fun View.setDragMode(hitTarget: HitTarget?) {
    setTag(R.id.tag_timeline_drag_mode, hitTarget)
}
