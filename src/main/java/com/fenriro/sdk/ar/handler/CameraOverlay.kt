/*
 * Lets an overlay place its timer view; by default it saves no state and returns null.
 */
package com.fenriro.sdk.ar.handler

import android.os.Bundle
import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraOverlay {
    fun setTimerView(navigator: TimerNavigator, timerEntry: TimerEntry?, currentView: TitledImageView)
    fun getSavedState(): Bundle? = null
}
