package com.fenriro.sdk.core.gl

import android.opengl.GLES20
import android.util.Size

/**
 * A GL viewport rectangle in pixels.
 */
class Viewport(val x: Int, val y: Int, val width: Int, val height: Int) {

    constructor(size: Size) : this(0, 0, size.width, size.height)

    fun apply() {
        GLES20.glViewport(x, y, width, height)
    }
}
