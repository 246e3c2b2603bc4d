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

    companion object {
        /** Sets the viewport to the content scaled to cover the whole view, centred. */
        @JvmStatic
        fun cropViewport(viewport: Viewport, viewWidth: Int, viewHeight: Int, width: Int, height: Int) =
            scaled(viewport, viewWidth, viewHeight, width, height, maxOf(viewWidth.toFloat() / width, viewHeight.toFloat() / height))

        /** Sets the viewport to the content scaled to fit inside the view, centred. */
        @JvmStatic
        fun fitViewport(viewport: Viewport, viewWidth: Int, viewHeight: Int, width: Int, height: Int) =
            scaled(viewport, viewWidth, viewHeight, width, height, minOf(viewWidth.toFloat() / width, viewHeight.toFloat() / height))

        private fun scaled(viewport: Viewport, viewWidth: Int, viewHeight: Int, width: Int, height: Int, scale: Float) {
            val w = (width * scale).toInt()
            val h = (height * scale).toInt()
            viewport.set((viewWidth - w) / 2, (viewHeight - h) / 2, w, h)
        }
    }
}
