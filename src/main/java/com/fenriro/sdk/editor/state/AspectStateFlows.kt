/*
 * Holds the aspect settings and the list of names as mutable state flows, starting from the
 * settings passed in.
 */
package com.fenriro.sdk.editor.state

import com.fenriro.sdk.veui.data.aspect.AspectSettings
import kotlinx.coroutines.flow.MutableStateFlow

class AspectStateFlows(initialAspectSettings: AspectSettings) {

    val aspectSettingsFlow = MutableStateFlow(initialAspectSettings)

    val namesFlow = MutableStateFlow(listOf<String>())
}
