/*
 * Supplies the timer modes a camera screen can offer, plus defaults derived from that list.
 */
package com.fenriro.sdk.ar.handler

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraModeSource {
    fun getAvailableModes(): List<TimerEntry>
    fun hasAvailableModes(): Boolean = getAvailableModes().isNotEmpty()
    /**
     * first() throws NoSuchElementException on an empty list, so check hasAvailableModes before
     * calling this.
     */
    fun getDefaultMode(timerButton: TitledImageView): TimerEntry = getAvailableModes().first()
}
