/*
 * Defines the editor's analytics markers: one for initialisation and one for opening from a given
 * screen.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.analytics.Marker
import com.fenriro.sdk.ve.flow.FlowScreen

sealed class AnalyticsEvent : Marker {
    object EditorInit : AnalyticsEvent()
    data class VideoEditorOpened(val entryPoint: FlowScreen) : AnalyticsEvent()
}
