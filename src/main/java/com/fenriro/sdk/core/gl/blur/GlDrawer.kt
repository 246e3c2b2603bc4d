/*
 * Builds one shader program at construction from a shared vertex shader and a 2D or external-OES
 * fragment shader, caches its attribute and uniform locations, and draws a four-vertex triangle
 * strip over clip space. Each draw uses the program, calls the overridable bindTextures, sets both
 * matrices and the vertex attributes, draws, then calls unbindTextures and releases the program.
 * Subclasses add texture units by overriding those two hooks. The vertex and texture-coordinate
 * buffers are shared statics, so their positions are reset before each use.
 */
package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.media2.Releasable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws one texture (2D, or external OES when [external]) onto a full-screen quad with a vertex
 * and a texture matrix. A GL context must be current for construction, drawing and release.
 */
open class GlDrawer protected constructor(
    private val external: Boolean,
    fragmentShader: String,
) : Releasable {

    /**
     * Picks the built-in fragment shader whose sampler type matches the texture target.
     */
    constructor(external: Boolean) : this(external, if (external) FRAGMENT_SHADER_EXTERNAL else FRAGMENT_SHADER_2D)

    /**
     * Property initializers run in order, so the program exists before the location lookups below
     * use it.
     */
    protected val program: Int = GlUtils.createProgram(VERTEX_SHADER, fragmentShader)
    private val positionLocation = GLES20.glGetAttribLocation(program, "aPosition")
    private val texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord")
    private val mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix")
    private val texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")

    /**
     * @param flip draws the texture upside down, for sources whose rows start at the bottom
     */
    @JvmOverloads
    fun draw(
        flip: Boolean = false,
        texture: Int,
        vertexMatrix: FloatArray = GlUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = GlUtils.getIdentityMatrix(),
    ) {
        // Flipping swaps the v coordinates of the top and bottom vertices; this overload always
        // passes mirror as false.
        draw(if (flip) FLIPPED_TEX_COORDS else TEX_COORDS, texture, false, vertexMatrix, textureMatrix)
    }

    /**
     * Draws with the given texture coordinates; [mirror] flips them horizontally.
     */
    fun draw(
        texCoords: FloatBuffer,
        texture: Int,
        mirror: Boolean,
        vertexMatrix: FloatArray,
        textureMatrix: FloatArray,
    ) {
        GLES20.glUseProgram(program)
        bindTextures(texture)
        // Mirroring builds a new matrix, so the caller's textureMatrix is not modified.
        val texMatrix = if (mirror) mirrored(textureMatrix) else textureMatrix
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0)
        // The shared buffers are rewound because glVertexAttribPointer reads from the buffer's
        // current position.
        VERTICES.position(0)
        GLES20.glEnableVertexAttribArray(positionLocation)
        // Two floats per vertex with an 8-byte stride; the missing z and w of the vec4 attribute
        // default to 0 and 1.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, VERTICES)
        texCoords.position(0)
        GLES20.glEnableVertexAttribArray(texCoordLocation)
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoords)
        // The four strip vertices, bottom-left, bottom-right, top-left and top-right, form two
        // triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(texCoordLocation)
        unbindTextures()
        GLES20.glUseProgram(0)
    }

    protected open fun bindTextures(texture: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target(), texture)
        // The uniform location is looked up by name on every draw; unit 0 carries the main
        // texture.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0)
    }

    protected open fun unbindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target(), 0)
    }

    protected fun target() = if (external) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D

    override fun release() {
        GLES20.glDeleteProgram(program)
    }

    companion object {
        private val VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        private val FLIPPED_TEX_COORDS = floatBuffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

        /**
         * Column-major, so x becomes 1 - x when w is 1. Multiplying MIRROR on the right of the
         * texture matrix flips the coordinate before that matrix applies; for example, u 0.25
         * becomes 0.75.
         */
        private val MIRROR = floatArrayOf(-1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f, 1f)

        @JvmStatic
        fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }

        private fun mirrored(matrix: FloatArray): FloatArray =
            FloatArray(16).also { android.opengl.Matrix.multiplyMM(it, 0, matrix, 0, MIRROR, 0) }

        const val VERTEX_SHADER = """
            uniform mat4 uMVPMatrix;
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTextureCoord = (uTexMatrix * aTextureCoord).xy;
            }
        """

        private const val FRAGMENT_SHADER_2D = """
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform sampler2D sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTextureCoord);
            }
        """

        private const val FRAGMENT_SHADER_EXTERNAL = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTextureCoord);
            }
        """
    }
}
