/*
 * Sets out what an interactive widget must offer. It holds an InteractiveElement and a viewer
 * role, can be shown and hidden, reports readiness through a listener, and requests input with
 * success and failure callbacks.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.VisibilityListener

internal interface ControllableWidget {

    fun getParams(): InteractiveElement

    fun setParams(value: InteractiveElement)

    var userRole: ViewerRole

    /**
     * The body is empty by default, so implementers may skip this method.
     */
    fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
    }

    fun setOnInteractionReadyListener(listener: VisibilityListener)

    fun show()

    fun requestInput(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit)

    fun hide()
}
