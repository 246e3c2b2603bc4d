package com.fenriro.sdk.ve.flow

/**
 * Screen to open as initial on flow start.
 */
enum class FlowScreen {
    /**
     * Opens camera screen
     */
    CAMERA,

    /**
     * Opens video trimmer screen
     */
    TRIMMER,

    /**
     * Opens gallery screen
     */
    GALLERY,

    /**
     * Opens drafts screen
     */
    DRAFTS,

    /**
     * Opens editor screen
     */
    EDITOR;

    /**
     * DEFAULT points at the CAMERA entry, so it never appears as a separate value in values().
     */
    companion object {
        /**
         * Default initial screen on flow start.
         */
        val DEFAULT: FlowScreen = CAMERA
    }
}
