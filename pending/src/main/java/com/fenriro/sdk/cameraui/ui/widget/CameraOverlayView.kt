package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.view.View
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.event.CameraEvent
import com.fenriro.sdk.camera.domain.CheckableSimpleGalleryResource

internal class ResourceSelectedListener(
    private val view: CameraOverlayView
) : (CheckableSimpleGalleryResource) -> Unit {
    override fun invoke(resource: CheckableSimpleGalleryResource) {
        // Only the resource's data is passed on, and nothing happens while actionCallback is null.
        view.actionCallback?.onResourceSelected(resource.data)
    }
}

internal class ExitShiftDimension(
    private val context: Context
) : () -> Float {
    override fun invoke(): Float {
        // The dimension is read on every call, so a resources change is picked up. The pixel size
        // is rounded to a whole pixel before conversion.
        return context.resources.getDimensionPixelSize(R.dimen.exit_shift_animation).toFloat()
    }
}

internal class HideViewsAction(
    private val views: List<View>
) : () -> Unit {
    override fun invoke() {
        // GONE also removes the views from layout, so neighbouring views can shift into their
        // space.
        views.forEach { it.visibility = View.GONE }
    }
}

internal class ShowViewsAction(
    private val views: List<View>
) : () -> Unit {
    override fun invoke() {
        views.forEach { it.visibility = View.VISIBLE }
    }
}

internal class ResetStateAction(
    private val view: CameraOverlayView
) : () -> Unit {
    override fun invoke() {
        // The view returns to its start state before the callback runs, so the listener sees the
        // reset already applied.
        view.applyCameraAction(CameraEvent.CameraAction.ActionStart)
        view.actionCallback?.onStateReset()
    }
}

internal class CallbackRunnable(
    private val view: View,
    private val overlay: CameraOverlayView
) : Runnable {
    override fun run() {
        overlay.actionCallback?.onAnimationEnd()
    }
}

internal object IgnoreFlagAction : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        // no-op
    }
}

internal object IgnoreFlagHandler : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        // no-op
    }
}

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}

internal object IgnoreBooleanValue : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // no-op
    }
}

internal object IgnoreBooleanFlag : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // no-op
    }
}
