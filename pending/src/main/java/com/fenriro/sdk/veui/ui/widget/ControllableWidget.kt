package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceListener
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

internal interface ControllableWidget {

    var params: InteractiveElement

    fun setUserRole(userRole: ViewerRole)

    /**
     * Empty default, so implementers without appearance settings need not override it.
     */
    fun setAppearanceParams(appearanceParams: InteractionOnVideoAppearanceParams) {
    }

    fun setOnInteractionReadyListener(listener: InteractionOnVideoAppearanceListener)

    fun show()

    /**
     * onFailure receives a message describing why input could not be taken.
     */
    fun requestInput(onSuccess: () -> Unit, onFailure: (String) -> Unit)

    fun hide()
}
