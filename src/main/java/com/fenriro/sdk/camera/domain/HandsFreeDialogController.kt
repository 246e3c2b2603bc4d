/*
 * Camera overlay that ignores the timer arguments and shows the hands-free dialog under the
 * "HandsFreeDialog" tag on each timer-view request. Its saved state is one Bundle, created with
 * the controller and returned every time.
 */
package com.fenriro.sdk.camera.domain

import android.os.Bundle
import com.fenriro.sdk.ar.handler.CameraOverlay
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.TimerNavigator
import com.fenriro.sdk.camera.viewmodel.HandsFreeFragment
import com.fenriro.sdk.core.ui.widget.TitledImageView

class HandsFreeDialogController: CameraOverlay {

    override fun setTimerView(
        handler: TimerNavigator,
        current: TimerEntry?,
        timerButton: TitledImageView
    ) {
        handler.showDialog(
            HandsFreeFragment.Factory.create(),
            "HandsFreeDialog"
        )
    }
    private val bundle = Bundle()

    override fun getSavedState() = bundle
}
