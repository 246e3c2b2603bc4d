package com.fenriro.sdk.core.gl

import android.opengl.GLES20
import android.util.Size

/**
 * A GL viewport rectangle in pixels.
 */
class Viewport(var x: Int, var y: Int, var width: Int, var height: Int) {

    constructor(size: Size) : this(0, 0, size.width, size.height)

    fun set(x: Int, y: Int, width: Int, height: Int) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    fun apply() {
        GLES20.glViewport(x, y, width, height)
    }
}
