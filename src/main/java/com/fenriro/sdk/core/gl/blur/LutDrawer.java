/*
 * Draws a 2D texture as a full-screen quad, passing each color through a lookup table held in a 3D
 * texture, or through a plain GlDrawer when no table is loaded. The constructor uploads three
 * vertex buffers and compiles the shader program, so it needs a current GL ES 3 context. setLut
 * decodes an image file into the 3D texture and deletes the previous table's texture. draw then
 * picks the LUT path or the fallback on each call.
 */
package com.fenriro.sdk.core.gl.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.fenriro.sdk.core.gl.GlUtils;
import com.fenriro.sdk.core.lut.LutUtils;

public class LutDrawer {
    /**
     * Four clip-space corners ordered for a triangle strip: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] vertices = { -1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f, };
    /**
     * Maps the bottom-left vertex to v=1, flipping the image vertically relative to
     * flippedTexCoords, which maps it to v=0; draw uses the latter for camera input.
     */
    private static final float[] texCoords = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f, };
    private static final float[] flippedTexCoords = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f, };

    /**
     * draw delegates to this whenever no LUT is loaded.
     */
    private final GlDrawer fallbackDrawer = new GlDrawer(false);

    private LutData lut;

    /**
     * Buffer ids: index 0 holds positions, 1 the regular texture coordinates, 2 the flipped ones.
     */
    private final int[] buffers = new int[3];

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int channelLocation;

    private final int lutLocation;
    private final int lutScaleLocation;

    private final int vertexCount;

    public LutDrawer() {
        GLES20.glGenBuffers(buffers.length, buffers, 0);
        GlUtils.uploadVertexData(buffers[0], vertices);
        GlUtils.uploadVertexData(buffers[1], texCoords);
        GlUtils.uploadVertexData(buffers[2], flippedTexCoords);

        // Three floats per vertex, so 12 floats give the 4 strip vertices.
        vertexCount = vertices.length / 3;

        final String vertexShader =
                "#version 300 es                             \n" +
                "in vec3 position;                   \n" +
                "in vec2 texCoord;                   \n" +
                "out vec2 texCoordVarying;           \n" +
                "void main()                         \n" +
                "{                                   \n" +
                "gl_Position = vec4(position, 1.0);  \n" +
                "texCoordVarying = texCoord;         \n" +
                "}                                   \n";

        // Samples the source, swizzles it to bgr, maps it by the lut_sa scale and offset into the
        // 3D table, and swizzles the result back with bgra.
        final String fragmentShader =
                "#version 300 es                                           \n" +
                "precision mediump float;                          \n" +
                "precision lowp sampler3D;                         \n" +

                "uniform sampler3D tex_lut;                        \n" +
                "uniform vec2 lut_sa;                              \n" +

                "in vec2 texCoordVarying;                          \n" +
                "uniform sampler2D iChannel0;                      \n" +
                "layout(location = 0) out vec4 F;                  \n" +
                "void main() {                                     \n" +
                "vec3 c = texture(iChannel0, texCoordVarying).bgr; \n" +

                "c = c * lut_sa.x + lut_sa.y;                      \n" +
                "F = texture(tex_lut, c).bgra;                     \n" +
                "}                                                 \n";

        program = GlUtils.createProgram(vertexShader, fragmentShader);

        GlUtils.checkGlError("Load LUT Program");

        // Locations stay fixed once the program is linked, so they are looked up once here and
        // reused by every draw.
        lutLocation = GLES20.glGetUniformLocation(program, "tex_lut");
        lutScaleLocation = GLES20.glGetUniformLocation(program, "lut_sa");
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        channelLocation = GLES20.glGetUniformLocation(program, "iChannel0");

        GlUtils.checkGlError(" Load GLDrawTextureLUT ");
    }

    /**
     * Returns null, meaning no LUT, for a null path, an undecodable file or a size LutUtils
     * rejects; a texture is created only after those checks pass.
     */
    private static LutData loadLut(String path) {
        if (path == null) return null;

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (null != bitmap) {
            final int lutSize = LutUtils.getLutSize(bitmap.getWidth(), bitmap.getHeight());
            if (lutSize <= 0) return null;

            int lutId = LutUtils.loadLUTTexture(LutUtils.bitmapToRgbBuffer(bitmap), bitmap.getWidth(), bitmap.getHeight());
            // For a 33-entry table, scale is 32/33 and offset 0.5/33, so input 0 maps to about
            // 0.015 and input 1 to about 0.985.
            float s = (float) lutSize;

            // scale and offset map colors onto the centers of the LUT texels
            return new LutData(lutId, (s - 1.0F) / s, 0.5F / s);
        }
        return null;
    }

    public void setLut(String lutPath) {
        // The old table is kept until the new one is loaded, then its texture is deleted. A null
        // or failing path leaves lut null, so draw falls back. This must run on the GL thread.
        final LutData previous = this.lut;
        this.lut = loadLut(lutPath);
        if (previous != null) {
            GLES20.glDeleteTextures(1, new int[] { previous.texture }, 0);
        }
    }

    public void draw(boolean isCamera, int textureId) {
        // Read into a local once so the null check and the bindings below use the same table.
        final LutData lut = this.lut;
        if (lut == null) {
            fallbackDrawer.draw(isCamera, textureId);
        } else {
            GLES20.glUseProgram(program);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            // Stride 12 is three floats per position; stride 8 below is two floats per texture
            // coordinate.
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0);
            GLES20.glEnableVertexAttribArray(positionLocation);
            // Camera input uses the flipped coordinate buffer; other input uses the regular one.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, isCamera ? buffers[2] : buffers[1]);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            GLES20.glUniform2f(lutScaleLocation, lut.scale, lut.offset);

            // The source goes to texture unit 0 and the LUT to unit 1, matching the sampler
            // uniform set just below.
            GlUtils.bindTextureUnit(0, channelLocation, textureId, false);

            GLES20.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, lut.texture);
            GLES20.glUniform1i(lutLocation, 1);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            // Attributes, the array buffer and the program are unbound so later GL calls do not
            // inherit this program's state.
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glUseProgram(0);
        }
    }

    /**
     * Pairs a LUT texture id with the scale and offset that loadLut derived from the table size.
     */
    private static class LutData {
        private final int texture;
        private final float scale;
        private final float offset;

        public LutData(int texture, float scale, float offset) {
            this.texture = texture;
            this.scale = scale;
            this.offset = offset;
        }
    }
}
