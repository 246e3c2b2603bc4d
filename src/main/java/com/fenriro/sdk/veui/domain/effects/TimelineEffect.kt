/*
 * Contract for an effect on the timeline: its uuid, time span and layer index.
 */
package com.fenriro.sdk.veui.domain.effects

import android.os.ParcelUuid

interface TimelineEffect {
    val uuid: ParcelUuid
    fun getStartTime(): Long
    fun getEndTime(): Long
    fun getLayerIndex(): Int
}
