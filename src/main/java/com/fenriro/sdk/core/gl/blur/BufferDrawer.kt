/*
 * Extends GlDrawer with a second texture unit. A draw call stores the source texture id, then
 * GlDrawer's draw calls the overridden bindTextures, which binds the target on unit 0 and the
 * source on unit 1 as sOverlay. unbindTextures clears unit 1 before unit 0. The shader mixes rgb
 * by the source alpha and keeps the target alpha. For example, an overlay alpha of 0.25 gives 75%
 * target colour and 25% source colour.
 */
package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES20
import java.nio.FloatBuffer

/**
 * Draws a target texture (2D, or external OES when external) with a second RGBA texture, the
 * source, laid over it by the source's alpha.
 */
class BufferDrawer(external: Boolean) : GlDrawer(external, fragmentShader(external)) {

    /**
     * Set by each draw call just before bindTextures reads it; the last id stays here after the
     * draw.
     */
    private var sourceTexture = 0

    fun draw(texCoords: FloatBuffer, targetTexture: Int, sourceTexture: Int, mirror: Boolean, vertexMatrix: FloatArray, textureMatrix: FloatArray) {
        this.sourceTexture = sourceTexture
        draw(texCoords, targetTexture, mirror, vertexMatrix, textureMatrix)
    }

    fun draw(flip: Boolean, targetTexture: Int, sourceTexture: Int, vertexMatrix: FloatArray, textureMatrix: FloatArray) {
        this.sourceTexture = sourceTexture
        draw(flip, targetTexture, vertexMatrix, textureMatrix)
    }

    override fun bindTextures(texture: Int) {
        super.bindTextures(texture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sOverlay"), 1)
    }

    override fun unbindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        super.unbindTextures()
    }

    private companion object {
        fun fragmentShader(external: Boolean) = (if (external) "#extension GL_OES_EGL_image_external : require\n" else "") + """
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform ${if (external) "samplerExternalOES" else "sampler2D"} sTexture;
            uniform sampler2D sOverlay;
            void main() {
                vec4 base = texture2D(sTexture, vTextureCoord);
                vec4 overlay = texture2D(sOverlay, vTextureCoord);
                gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);
            }
        """
    }
}
