package com.fenriro.sdk.core.gl

import android.opengl.GLES20

/**
 * A GL viewport rectangle in pixels.
 */
class Viewport(val x: Int, val y: Int, val width: Int, val height: Int) {

    fun apply() {
        GLES20.glViewport(x, y, width, height)
    }
}
