package com.fenriro.sdk.core.data

/**
 * An action a screen asks its host to perform, delivered through the screen's action events.
 */
interface ScreenAction
