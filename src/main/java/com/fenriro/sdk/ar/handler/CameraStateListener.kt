/*
 * Defines the callbacks a camera UI, which is also a ViewFactory, implements: it receives the
 * maximum duration, start and stop actions and record states, and it registers start, stop and
 * permission callbacks.
 */
package com.fenriro.sdk.ar.handler

import com.fenriro.sdk.core.data.ViewFactory

interface CameraStateListener: ViewFactory {
    fun setMaxDuration(maxDurationMs: Long)
    fun setCameraAction(cameraAction: CameraAction)
    fun setRecordState(recordState: RecordState)

    // UI callback while camera is gonna to start
    fun setOnStartListener(callback: () -> Unit)
    fun setOnStopListener(callback: () -> Unit)
    fun setOnPermissionResult(callback: (granted: Boolean) -> Unit)

    fun release()

    sealed class RecordState {
        object RecordIdle : RecordState()
        // Only StartRecord carries data, the maximum and available durations in ms; the other
        // states and both actions are singleton objects.
        data class StartRecord(val maxDurationMs: Long, val availableDurationMs: Long) : RecordState()
        object RecordStop : RecordState()
    }

    sealed class CameraAction {
        object ActionStart : CameraAction()
        object ActionStop : CameraAction()
    }
}
