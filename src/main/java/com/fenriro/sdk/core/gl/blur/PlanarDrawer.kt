package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES20

/**
 * Draws a planar YUV 4:2:0 frame held in three 2D R8 textures, Y, U and V (the textures that
 * YuvTextureUploader fills for COLOR_FormatYUV420Planar), as RGB with BT.601 coefficients;
 * fullRange picks full-range (JPEG) rather than video-range luma.
 */
class PlanarDrawer(fullRange: Boolean) : GlDrawer(false, fragmentShader(fullRange)), Drawer {

    private var uTexture = 0
    private var vTexture = 0

    /**
     * @param textures the Y, U and V textures
     */
    override fun draw(colorFormat: Int, flip: Boolean, textures: IntArray, mvpMatrix: FloatArray, texMatrix: FloatArray) {
        uTexture = textures[1]
        vTexture = textures[2]
        draw(flip, textures[0], mvpMatrix, texMatrix)
    }

    override fun bindTextures(texture: Int) {
        super.bindTextures(texture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sUTexture"), 1)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sVTexture"), 2)
    }

    override fun unbindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        super.unbindTextures()
    }

    private companion object {
        fun fragmentShader(fullRange: Boolean) = """
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform sampler2D sTexture;
            uniform sampler2D sUTexture;
            uniform sampler2D sVTexture;
            void main() {
                float y = texture2D(sTexture, vTextureCoord).r;
                ${if (fullRange) "" else "y = (y - 0.0627) * 1.164;"}
                float u = texture2D(sUTexture, vTextureCoord).r - 0.5;
                float v = texture2D(sVTexture, vTextureCoord).r - 0.5;
                gl_FragColor = vec4(
                    y + 1.402 * v,
                    y - 0.344 * u - 0.714 * v,
                    y + 1.772 * u,
                    1.0);
            }
        """
    }
}
