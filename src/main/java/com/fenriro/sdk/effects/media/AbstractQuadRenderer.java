/*
 * Draws a textured quad with GLES 2.0. The constructor compiles a fixed program that samples one
 * texture, uploads constant texture coordinates into a GL buffer, and builds an orthographic
 * matrix in pixel units of the given size. Each render call feeds in the caller's corner
 * positions, sets both matrices, lets the subclass bind its texture through applyParams, draws a
 * four-vertex strip, then unbinds. Every method issues GL calls, so the GL context must be current
 * on the calling thread.
 */
package com.fenriro.sdk.effects.media;

import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.core.effect.EffectRenderer;
import com.fenriro.sdk.core.gl.GlUtils;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

abstract class AbstractQuadRenderer implements EffectRenderer {

    /**
     * The corner order bottom-left, bottom-right, top-left, top-right forms two triangles under
     * GL_TRIANGLE_STRIP. The caller's positions pair with these by index, so they must come in the
     * same order.
     */
    private static final float TEX_COORDS[] = {
            0.0f, 0.0f,     // TexCoord 0 bottom left
            1.0f, 0.0f,     // TexCoord 1 bottom right
            0.0f, 1.0f,     // TexCoord 2 top left
            1.0f, 1.0f      // TexCoord 3 top right
    };

    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;

    private final int program;
    private final int vertexBuffer;

    private final float[] identityMatrix = new float[16];
    private final float[] orthoMatrix = new float[16];

    private final Size size;

    AbstractQuadRenderer(Size size) {
        this.size = size;
        program = GlUtils.createProgram("" +
                        "   uniform mat4 u_MVPMatrix;                                   \n" +
                        "  uniform mat4 uTexMatrix;                                    \n" +
                        "  attribute vec2 a_position;                                  \n" +
                        "  attribute vec2 a_texCoord;                                  \n" +
                        "  varying vec2 v_texCoord;                                    \n" +
                        "  void main()                                                 \n" +
                        "  {                                                           \n" +
                        "     gl_Position = u_MVPMatrix * vec4(a_position, 0.0, 1.0);  \n" +
                        "     vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);              \n" +
                        "     v_texCoord = (uTexMatrix * texCoord).xy;                 \n" +
                        "  }                                                           \n",
                "" +
                        "   precision mediump float;                            \n" +
                        "  varying vec2 v_texCoord;                            \n" +
                        "  uniform sampler2D s_baseMap;                        \n" +
                        "  void main()                                         \n" +
                        "  {                                                   \n" +
                        "     gl_FragColor = texture2D(s_baseMap, v_texCoord); \n" +
                        "  }                                                   \n");
        vertexBuffer = GlUtils.createVertexBuffer(TEX_COORDS);

        positionLocation = glGetAttribLocation(program, "a_position");
        texCoordLocation = glGetAttribLocation(program, "a_texCoord");
        textureLocation = glGetUniformLocation(program, "s_baseMap");

        mvpMatrixLocation = glGetUniformLocation(program, "u_MVPMatrix");

        texMatrixLocation = glGetUniformLocation(program, "uTexMatrix");
        Matrix.setIdentityM(identityMatrix, 0);
        // Maps x from 0 to width and y from 0 to height onto clip space -1 to 1, with y growing
        // upward, so vertices are given in pixels. For example, with width 1280, x = 640 gives
        // 2*640/1280 - 1 = 0, the centre.
        Matrix.orthoM(orthoMatrix, 0, 0.0f, this.size.getWidth(), 0.0f, this.size.getHeight(), -1.0f, 1.0f);
    }

    @Override
    public final void render(int texture0, int texture1, FloatBuffer verticesBuffer, float effectTime, float effectProgress) {
        // A null vertex buffer draws nothing and reports nothing.
        if (verticesBuffer != null) {
            glUseProgram(program);

            // Positions are read from client memory as two floats per vertex with an 8-byte
            // stride. Texture coordinates below instead come from the GL buffer at offset 0, so
            // that buffer must be bound before its pointer call.
            glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 8, verticesBuffer);
            glEnableVertexAttribArray(positionLocation);

            glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
            glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, 0);
            glEnableVertexAttribArray(texCoordLocation);

            glUniformMatrix4fv(mvpMatrixLocation, 1, false, orthoMatrix, 0);
            // The identity texture matrix passes texture coordinates to the shader unchanged.
            glUniformMatrix4fv(texMatrixLocation, 1, false, identityMatrix, 0);

            // Subclasses bind their texture here, after the program is in use and before the draw,
            // so the sampler uniform they set applies to this draw.
            applyParams(textureLocation, effectTime, effectProgress);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

            glDisableVertexAttribArray(positionLocation);
            glDisableVertexAttribArray(texCoordLocation);
            // Unbinding keeps later attribute pointers from being taken as offsets into this
            // buffer.
            glBindBuffer(GL_ARRAY_BUFFER, 0);

            glUseProgram(0);
        }
    }

    @Override
    public void release() {
        // Deletes only the program and buffer made here. Subclasses delete their own textures
        // after calling this.
        glDeleteProgram(program);
        int[] buffers = new int[]{vertexBuffer};
        glDeleteBuffers(buffers.length, buffers, 0);
    }

    /**
     * textureLocation is the s_baseMap sampler uniform. effectTime and effectProgress are passed
     * through from render unchanged.
     */
    protected abstract void applyParams(final int textureLocation, final float effectTime, final float effectProgress);
}
