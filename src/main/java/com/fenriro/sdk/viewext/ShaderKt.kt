/*
 * Rotates a shader about the origin by replacing its local matrix, and returns the same shader.
 */
package com.fenriro.sdk.viewext

import android.graphics.Matrix
import android.graphics.Shader

fun Shader.rotateShader(degrees: Float): Shader {
    Matrix().run {
        setRotate(degrees)
        setLocalMatrix(this)
    }
    return this
}
