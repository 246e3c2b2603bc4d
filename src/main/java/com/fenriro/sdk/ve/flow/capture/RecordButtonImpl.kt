/*
 * Connects a RecordButton to camera events. createView builds and caches the button, the
 * set*Listener methods store callbacks, and setCameraAction and setRecordState turn camera and
 * recording states into button calls. The button reports back through the stored callbacks: it
 * calls the stop listener when its progress runs out, and the setOnPermissionResult listener when
 * a recording stops. Every call made before createView is ignored, since the button field is still
 * null.
 */
package com.fenriro.sdk.ve.flow.capture

import android.content.Context
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.core.extensions.resolveAttributeResourceId
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.ve.flow.recordbutton.RecordButton
import android.view.ContextThemeWrapper

/**
 * Implementation of [CameraStateListener]
 */
class RecordButtonImpl : CameraStateListener {

    private var recordButton: RecordButton? = null
    /**
     * The callbacks default to empty lambdas, so the button can fire events before any listener is
     * set without a null check.
     */
    private var onStartCallback: (() -> Unit) = {}
    private var onStopCallback: (() -> Unit) = {}
    private var onToggleCallback: ((Boolean) -> Unit) = {}

    override fun createView(context: Context): RecordButton =
        recordButton ?: createButton(context)

    override fun setMaxDuration(durationMs: Long) {
        recordButton?.setRecordingProgress(durationMs)
    }

    /**
     * Action on camera
     */
    override fun setCameraAction(action: CameraStateListener.CameraAction) {
        when (action) {
            CameraStateListener.CameraAction.ActionStart -> {
                // Starting the camera puts the button back into its initial state.
                recordButton?.reset()
            }
            CameraStateListener.CameraAction.ActionStop -> {
                recordButton?.resetThen { onStartCallback.invoke() }
            }
        }
    }

    /**
     * State of record process
     */
    override fun setRecordState(state: CameraStateListener.RecordState) {
        when (state) {
            is CameraStateListener.RecordState.RecordIdle -> {
                recordButton?.reset()
            }
            is CameraStateListener.RecordState.StartRecord -> {
                // A start with no time left, such as 0 ms, is ignored, and the button keeps its
                // current state.
                if (state.availableDurationMs <= 0L) return
                // When the available time runs out, the button calls onDurationEnded, which
                // forwards to the listener set through setOnStopListener.
                recordButton?.startProgress(
                    timeAvailable = state.availableDurationMs,
                    timeMax = state.maxDurationMs,
                    onDurationEnded = { onStopCallback.invoke() }
                )
            }
            is CameraStateListener.RecordState.RecordStop -> {
                // The toggle callback is told whether recording may go on: not when the button
                // reached the maximum duration.
                recordButton?.resetWithResult { isMaxDuration ->
                    onToggleCallback.invoke(!isMaxDuration)
                }
            }
        }
    }

    override fun setOnStopListener(listener: () -> Unit) {
        onStopCallback = listener
    }

    override fun release() {
        // Release stops the button but keeps the cached instance, so a later createView returns
        // that same button.
        recordButton?.stop()
    }

    override fun setOnPermissionResult(listener: (Boolean) -> Unit) {
        onToggleCallback = listener
    }

    override fun setOnStartListener(listener: () -> Unit) {
        onStartCallback = listener
    }

    private fun createButton(context: Context): RecordButton {
        val contextWrapper = ContextThemeWrapper(
            context,
            context.resolveAttributeResourceId(R.attr.recordButtonStyle)
        )
        // The style attribute is resolved into a theme, so the button draws with the host's record
        // button style.
        return RecordButton(contextWrapper).also { recordButton = it }
    }
}
