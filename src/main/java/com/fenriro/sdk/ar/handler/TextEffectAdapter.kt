package com.fenriro.sdk.ar.handler

import com.fenriro.sdk.core.data.EventListener

/*
 * Listener for new user inputs that sends them into the effect
 */
internal class TextEffectAdapter(cameraConfig: CameraConfig, private val arEffectHandler: CameraAREffectHandler) : EventListener {
    /**
     * Fires when user typed text.
     * @param text current text value inputted by user
     * @param cursorPosition cursor position
     */
    override fun onEvent(text: String, cursorPosition: Int) {
        // Passes the text and cursor position to the effect unchanged.
        arEffectHandler.sendEffectText(text, cursorPosition)
    }
}
