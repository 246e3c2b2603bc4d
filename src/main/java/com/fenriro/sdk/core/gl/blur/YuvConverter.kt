package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES20

/**
 * Draws a YUV 4:2:0 frame held in two 2D textures, Y (R8) and interleaved UV (RG8), as RGB with
 * BT.601 coefficients; fullRange picks full-range (JPEG) rather than video-range luma.
 */
class YuvConverter(fullRange: Boolean) : GlDrawer(false, fragmentShader(fullRange)) {

    private var uvTexture = 0

    /**
     * @param textures the Y texture, then the UV texture
     */
    fun draw(flip: Boolean, textures: IntArray, vertexMatrix: FloatArray, textureMatrix: FloatArray) {
        uvTexture = textures[1]
        draw(flip, textures[0], vertexMatrix, textureMatrix)
    }

    override fun bindTextures(texture: Int) {
        super.bindTextures(texture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sUvTexture"), 1)
    }

    override fun unbindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        super.unbindTextures()
    }

    private companion object {
        fun fragmentShader(fullRange: Boolean) = """
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform sampler2D sTexture;
            uniform sampler2D sUvTexture;
            void main() {
                float y = texture2D(sTexture, vTextureCoord).r;
                ${if (fullRange) "" else "y = (y - 0.0627) * 1.164;"}
                vec2 uv = texture2D(sUvTexture, vTextureCoord).rg - vec2(0.5, 0.5);
                gl_FragColor = vec4(
                    y + 1.402 * uv.y,
                    y - 0.344 * uv.x - 0.714 * uv.y,
                    y + 1.772 * uv.x,
                    1.0);
            }
        """
    }
}
