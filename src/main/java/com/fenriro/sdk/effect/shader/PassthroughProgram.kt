package com.fenriro.sdk.effect.shader

import android.util.Size

import com.fenriro.sdk.core.effect.BaseEffectRenderer
import com.fenriro.sdk.effect.shader.ZoomShaderSource.buildShaderSource

/**
 * objectFitFill reaches buildShaderSource as 1 when true and -1 when false, and tilesCount is
 * passed through unchanged; the last argument is fixed at 20 percent.
 */
class PassthroughProgram(
    objectFitFill: Boolean,
    tilesCount: Int,
    preferredSize: Size
) : BaseEffectRenderer(
    VERTEX_SHADER,
    buildShaderSource(
        if (objectFitFill) 1 else -1,
        tilesCount,
        20
    ),
    preferredSize
) {
    companion object {
        /**
         * The shader uses GLSL ES 3.00 and passes position and texture coordinates through
         * untransformed.
         */
        private const val VERTEX_SHADER = "#version 300 es\n" +
                "    in vec4 position;\n" +
                "    in vec2 texCoord;\n" +
                "    out vec2 texCoordVarying;\n" +
                "\n" +
                "    void main()\n" +
                "    {\n" +
                "        gl_Position = position;\n" +
                "        texCoordVarying = texCoord;\n" +
                "    }\n"
    }
}
