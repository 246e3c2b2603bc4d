/*
 * Blurs a texture along one axis in a single full-screen draw, so calling it twice (once with a
 * horizontal and once with a vertical texel step) gives a separable 2D blur. The class compiles
 * its shader program and uploads three vertex buffers when it is constructed. Each draw binds
 * those, sets the kernel uniforms and draws into whatever framebuffer and viewport are current.
 * The constructor, draw and release make GLES20 calls, so they need a current GL context.
 */
package com.fenriro.sdk.core.gl.blur

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.GlUtils
import com.fenriro.sdk.core.media2.Releasable

/**
 * When externalTexture is true, the fragment shader enables the OES external-image extension and
 * samples through samplerExternalOES instead of sampler2D.
 */
internal class BlurPass(private val externalTexture: Boolean) : Releasable {
    /**
     * Each loop step reads two texels at ±offset and adds them with one shared weight, and there
     * is no separate centre fetch. GaussianKernel folds half of the centre weight into step 0 to
     * make up for this. Offsets are in texels and are scaled by u_texelSize. A zero component in
     * u_texelSize keeps the blur on the other axis.
     */
    private val fragmentSource = """
        ${if (externalTexture) "#extension GL_OES_EGL_image_external : require" else ""}
        precision mediump float;
    
        const int MAX_STEP_COUNT = $MAX_STEP_COUNT;

        varying vec2 v_texCoord;

        uniform ${if (externalTexture) "samplerExternalOES" else "sampler2D"} s_baseMap;
    
        uniform vec2 u_texelSize;
        uniform int u_stepCount;
        uniform float u_weights[MAX_STEP_COUNT];
        uniform float u_offsets[MAX_STEP_COUNT];

        void main() {
            vec4 color = vec4(0.0);
            for(int i = 0; i < u_stepCount; i++) {
                vec2 offset = u_offsets[i] * u_texelSize;
                vec4 texColor = texture2D(s_baseMap, v_texCoord + offset) + texture2D(s_baseMap, v_texCoord - offset);
                color += u_weights[i] * texColor;
            }
            gl_FragColor = color;
        }
    """

    /**
     * Compiling and linking happen here during construction, so a BlurPass can only be created on
     * a thread with a current GL context.
     */
    private val program = GlUtils.createProgram(VERTEX_SHADER, fragmentSource)

    private val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
    private val texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord")
    private val samplerLocation = GLES20.glGetUniformLocation(program, "s_baseMap")
    private val vertexMatrixLocation = GLES20.glGetUniformLocation(program, "u_vertexMatrix")
    private val textureMatrixLocation = GLES20.glGetUniformLocation(program, "u_textureMatrix")
    private val texelSizeLocation = GLES20.glGetUniformLocation(program, "u_texelSize")
    private val stepCountLocation = GLES20.glGetUniformLocation(program, "u_stepCount")
    private val weightsLocation = GLES20.glGetUniformLocation(program, "u_weights")
    private val offsetsLocation = GLES20.glGetUniformLocation(program, "u_offsets")

    /**
     * Index 0 holds quad positions, index 1 the default texture coordinates and index 2 the
     * flipped ones. All three are uploaded once here and reused on every draw.
     */
    private val buffers = IntArray(3).also {
        GLES20.glGenBuffers(it.size, it, 0)
        GlUtils.uploadVertexData(it[0], POSITION_VERTICES)
        GlUtils.uploadVertexData(it[1], TEX_COORDS)
        GlUtils.uploadVertexData(it[2], FLIPPED_TEX_COORDS)
    }

    /**
     * Writes into the currently bound framebuffer and viewport. offsets must have at least
     * weights.size entries, and the shader arrays hold MAX_STEP_COUNT (16) entries.
     */
    fun draw(
        texture: Int,
        texelSize: FloatArray,
        weights: FloatArray,
        offsets: FloatArray,
        flipped: Boolean = false,
        vertexMatrix: FloatArray = GlUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = GlUtils.getIdentityMatrix(),
    ) {
        GLES20.glUseProgram(program)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        // Stride 12 bytes is three floats per position. The texture-coordinate stride below is 8
        // bytes, two floats.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0)
        GLES20.glEnableVertexAttribArray(positionLocation)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, if (flipped) buffers[2] else buffers[1])
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0)
        GLES20.glEnableVertexAttribArray(texCoordLocation)

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        // The source is always bound on texture unit 0. externalTexture picks the binding target.
        GlUtils.bindTextureUnit(0, samplerLocation, texture, externalTexture)

        GLES20.glUniform2fv(texelSizeLocation, 1, texelSize, 0)

        val weightCount = weights.size
        // The step count comes from weights.size, so the shader loop runs once per kernel pair.
        GLES20.glUniform1i(stepCountLocation, weightCount)
        GLES20.glUniform1fv(weightsLocation, weightCount, weights, 0)
        GLES20.glUniform1fv(offsetsLocation, weightCount, offsets, 0)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Only the attributes, array buffer and program are reset. The texture binding and
        // framebuffer stay as draw left them.
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(texCoordLocation)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteBuffers(buffers.size, buffers, 0)
    }

    companion object {
        private const val MAX_STEP_COUNT = 16

        private const val VERTEX_SHADER = """
            uniform mat4 u_textureMatrix;
            uniform mat4 u_vertexMatrix;
        
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
        
            varying vec2 v_texCoord;
        
            void main() {
               gl_Position = u_vertexMatrix * a_position;
               vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);
               v_texCoord = (u_textureMatrix * texCoord).xy;
            }
        """

        /**
         * Four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
         * top-right.
         */
        private val POSITION_VERTICES = floatArrayOf(
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
        )

        /**
         * Maps the bottom clip-space edge to v = 1, so the image is flipped vertically relative to
         * the usual GL texture origin.
         */
        private val TEX_COORDS = floatArrayOf(
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
        )

        /**
         * Maps the bottom clip-space edge to v = 0, the reverse of TEX_COORDS.
         */
        private val FLIPPED_TEX_COORDS = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
        )
    }
}
