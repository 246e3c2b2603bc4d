/*
 * Converts an RGB texture into YUV 4:2:0 planes packed four bytes per RGBA pixel and reads the
 * result into a ByteBuffer. The constructor compiles a shader program, uploads a full-screen quad
 * and creates a framebuffer sized to the packed frame; these objects are owned here and are freed
 * only by release. Each convert call draws the quad three times (Y, then U, then V) into separate
 * viewports of that framebuffer, changing only the coefficients, the sampling step and the
 * viewport, and then reads the whole framebuffer back. Every method issues GLES20 calls, so a GL
 * context must be current on the calling thread.
 */
package com.fenriro.sdk.effects.drawer;

import android.opengl.GLES20;
import android.util.Size;

import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.media2.Releasable;

import java.nio.ByteBuffer;

/**
 * Class converting an RGB texture to a YUV420 frame packed into RGBA pixels.
 */
public class YuvConverter implements Releasable {

    /**
     * Clip-space corners of a quad covering the whole viewport, ordered for a four-vertex triangle
     * strip.
     */
    private static final float[] vertexCoords = new float[]{
            -1.0f, -1.0f, 0,
            1.0f, -1.0f, 0,
            -1.0f, 1.0f, 0,
            1.0f, 1.0f, 0,
    };
    /**
     * The v coordinate runs opposite to position y, so with an identity texMatrix the bottom of
     * each viewport, which glReadPixels returns first, samples texture v = 1.
     */
    private static final float[] texCoords = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };


    // RGB to YUV coefficients.
    // R, G, B, offset.
    private static final float[] yCoeffs = new float[]{0.256788f, 0.504129f, 0.0979059f, 0.0627451f};
    /**
     * The offsets put Y at 16/255 for black and centre U and V on 128/255 for grey.
     */
    private static final float[] uCoeffs = new float[]{-0.148223f, -0.290993f, 0.439216f, 0.501961f};
    private static final float[] vCoeffs = new float[]{0.439216f, -0.367788f, -0.0714274f, 0.501961f};

    /**
     * Framebuffer size in RGBA pixels; each pixel carries four output bytes, so a 640x480 input
     * gives 160x720 pixels, or 460800 bytes.
     */
    private final Size outputSize;

    /**
     * Index 0 holds the positions and index 1 the texture coordinates, matching the order used in
     * convert.
     */
    private final int[] vertexBuffers;

    private final int program;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int vertexMatrixLocation;
    private final int texMatrixLocation;
    private final int baseMapLocation;
    private final int xUnitLocation;
    private final int coeffsLocation;

    /**
     * Derived from the coordinate array: 12 floats over 3 per vertex gives 4 strip vertices.
     */
    private final int vertexCount;

    private final Framebuffer framebuffer;

    private final Size yPlaneSize;
    private final Size chromaPlaneSize;
    private final Size inputSize;

    /**
     * width and height are the input texture size in pixels.
     */
    public YuvConverter(int width, int height) {
        // Round the width up to a multiple of 8.
        int sideWidth = (width + 7) & ~7;
        int sideHeight = height;
        // Height is the Y rows plus half as many rows that hold a U row and a V row side by side.
        outputSize = new Size(sideWidth / 4, sideHeight + sideHeight / 2);

        // Both planes use the rounded width. A width of 642 gives a 162-pixel output row and a
        // 162-pixel Y viewport.
        yPlaneSize = new Size(sideWidth / 4, height);
        // sideWidth/8 pixels is sideWidth/2 bytes, one chroma sample per two input pixels; an odd
        // height truncates, so 481 rows give 240 chroma rows.
        chromaPlaneSize = new Size(sideWidth / 8, height / 2);
        // Keeps the unrounded width, which sets the per-pixel sampling step in convert.
        inputSize = new Size(width, height);
        framebuffer = Framebuffer.create(outputSize.getWidth(), outputSize.getHeight());

        vertexBuffers = GlUtils.createVertexBuffers(vertexCoords, texCoords);

        // Positions go through uVertexMatrix and texture coordinates through uTexMatrix, so the
        // caller's matrices can crop, flip or rotate the source.
        final String vertexShader =
                "   uniform mat4 uVertexMatrix;                     \n" +
                "  uniform mat4 uTexMatrix;                        \n" +
                "  attribute vec4 a_position;                      \n" +
                "  attribute vec2 a_texCoord;                      \n" +
                "  varying vec2 tc;                                \n" +
                "  void main()                                     \n" +
                "  {                                               \n" +
                "     gl_Position = uVertexMatrix * a_position;    \n" +
                "     vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);  \n" +
                "     tc = (uTexMatrix * texCoord).xy;             \n" +
                "  }                                               \n";

        // Each fragment takes four samples at -1.5, -0.5, +0.5 and +1.5 steps around its centre
        // and writes coeffs.a + dot(coeffs.rgb, rgb) for them into r, g, b and a in order.
        final String fragmentShader =
                      "precision mediump float;  \n" +
                      " uniform vec2 xUnit;    \n" +
                      " varying vec2 tc;       \n" +
                      " uniform vec4 coeffs;   \n" +
                      " uniform sampler2D s_baseMap;  \n" +
                      " void main() {\n" +
                      "  gl_FragColor.r = coeffs.a + dot(coeffs.rgb,\n" +
                      "      texture2D(s_baseMap, tc - 1.5 * xUnit).rgb);\n" +
                      "  gl_FragColor.g = coeffs.a + dot(coeffs.rgb,\n" +
                      "      texture2D(s_baseMap, tc - 0.5 * xUnit).rgb);\n" +
                      "  gl_FragColor.b = coeffs.a + dot(coeffs.rgb,\n" +
                      "      texture2D(s_baseMap, tc + 0.5 * xUnit).rgb);\n" +
                      "  gl_FragColor.a = coeffs.a + dot(coeffs.rgb,\n" +
                      "      texture2D(s_baseMap, tc + 1.5 * xUnit).rgb);\n" +
                      "}\n";

        program = GlUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        baseMapLocation = GLES20.glGetUniformLocation(program, "s_baseMap");
        xUnitLocation = GLES20.glGetUniformLocation(program, "xUnit");
        coeffsLocation = GLES20.glGetUniformLocation(program, "coeffs");
        vertexCount = vertexCoords.length / 3;
        GlUtils.checkGlError("YUVConverter.create");
    }

    /**
     * output must have room for outputSize width * height * 4 bytes; texMatrix is column-major, so
     * its elements 0 and 1 give the change in tc per unit of source x.
     */
    void convert(
            int inputTextureId,
            ByteBuffer output,
            float[] vertexMatrix,
            float[] texMatrix) {

        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[0]);
        // Stride 12 bytes is three floats per position.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[1]);
        // Stride 8 bytes is two floats per texture coordinate.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

        GlUtils.bindTextureUnit(0, baseMapLocation, inputTextureId, false);

        // Bound before the passes so all three draws land in this framebuffer rather than the
        // current display target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());

        // Y pass.
        GLES20.glUniform4fv(coeffsLocation, 1, yCoeffs, 0);
        // Each output pixel packs four horizontally adjacent Y samples,
        // xUnit being the step of one input pixel.
        GLES20.glUniform2f(
                xUnitLocation, texMatrix[0] / inputSize.getWidth(),
                texMatrix[1] / inputSize.getWidth());
        // The Y plane fills the bottom yPlaneSize rows from column 0.
        GLES20.glViewport(0, 0, yPlaneSize.getWidth(), yPlaneSize.getHeight());
        // Draw quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        // U pass.
        GLES20.glUniform4fv(coeffsLocation, 1, uCoeffs, 0);
        // U and V planes take every second input pixel, so the sampling step is doubled.
        GLES20.glUniform2f(
                xUnitLocation, 2 * texMatrix[0] / inputSize.getWidth(),
                2 * texMatrix[1] / inputSize.getWidth());
        // U takes the left half of the rows above the Y plane.
        GLES20.glViewport(
                0,
                yPlaneSize.getHeight(),
                chromaPlaneSize.getWidth(),
                chromaPlaneSize.getHeight());
        // Draw quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        // V pass.
        GLES20.glUniform4fv(coeffsLocation, 1, vCoeffs, 0);
        GLES20.glUniform2f(
                xUnitLocation, 2 * texMatrix[0] / inputSize.getWidth(),
                2 * texMatrix[1] / inputSize.getWidth());
        // V sits directly right of U in the same rows, so each chroma row is U bytes followed by V
        // bytes.
        GLES20.glViewport(
                chromaPlaneSize.getWidth(),
                yPlaneSize.getHeight(),
                chromaPlaneSize.getWidth(),
                chromaPlaneSize.getHeight());
        // Draw quad
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        // Download result to output
        GLES20.glReadPixels(
                0,
                0,
                outputSize.getWidth(),
                outputSize.getHeight(),
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                output
        );

        // Restores the default framebuffer, buffer and program so later drawing does not inherit
        // this converter's state.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
        GlUtils.checkGlError("YUVConverter.convert");
    }

    @Override
    public void release() {
        framebuffer.release();
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteBuffers(vertexBuffers.length, vertexBuffers, 0);
    }
}
