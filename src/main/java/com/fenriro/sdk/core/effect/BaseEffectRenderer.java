/*
 * Draws a full-screen quad through a caller-supplied shader pair, feeding the video texture as
 * iChannel0 along with the iTime and iResolution uniforms. The constructor compiles the program,
 * uploads position and UV buffers and looks up the shader inputs once, and render reuses them
 * every frame and unbinds them afterwards. Subclasses add their own uniforms through setupRender,
 * and every GL call here needs a current context on the calling thread.
 */
package com.fenriro.sdk.core.effect;

import android.opengl.GLES20;
import android.util.Size;

import com.fenriro.sdk.core.gl.GlUtils;

import java.nio.FloatBuffer;

public abstract class BaseEffectRenderer implements EffectRenderer {

    /**
     * Four clip-space corners ordered bottom-left, bottom-right, top-left, top-right, which
     * GL_TRIANGLE_STRIP turns into two triangles covering the viewport.
     */
    public static final float[] RECTANGLE_VERTEX = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    /**
     * Texture coordinates in the same corner order as RECTANGLE_VERTEX, so the whole texture maps
     * onto the quad.
     */
    public static final float[] RECTANGLE_TEXTURE_UV = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private final int mUniformSampler;
    private final int mUniformTime;
    private final int mUniformResolution;
    private final int mAttributePosition;
    private final int mAttributeTextureUV;
    private final Size mResolution;
    private final int mVertexCount;

    protected final int mProgramHandle;
    protected final int[] mVBO;

    public BaseEffectRenderer(String vertexShader, String fragmentShader, Size targetSize) {
        mResolution = targetSize;

        mProgramHandle = GlUtils.createProgram(vertexShader, fragmentShader);
        mVertexCount = RECTANGLE_VERTEX.length / 3;
        // render binds element 0 as positions and element 1 as UVs, so the returned handles must
        // follow the argument order.
        mVBO = GlUtils.createVertexBuffers(RECTANGLE_VERTEX, RECTANGLE_TEXTURE_UV);

        // GL returns -1 for an input the shader lacks or drops, so render skips negative attribute
        // locations; GL ignores uniform uploads to location -1.
        mAttributePosition = GLES20.glGetAttribLocation(mProgramHandle, "position");
        mAttributeTextureUV = GLES20.glGetAttribLocation(mProgramHandle, "texCoord");

        mUniformSampler = GLES20.glGetUniformLocation(mProgramHandle, "iChannel0");
        mUniformTime = GLES20.glGetUniformLocation(mProgramHandle, "iTime");
        mUniformResolution = GLES20.glGetUniformLocation(mProgramHandle, "iResolution");

        GlUtils.checkGlError(" Load " + this);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        GLES20.glDeleteBuffers(mVBO.length, mVBO, 0);
    }

    @Override
    public final void render(
            int videoTextureId,
            int cameraTextureId,
            FloatBuffer cameraTexTransform,
            float timestampSeconds,
            float cameraTextureAlpha
    ) {
        GLES20.glUseProgram(mProgramHandle);

        if (mAttributePosition >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[0]);
            GLES20.glVertexAttribPointer(mAttributePosition, 3, GLES20.GL_FLOAT, false, 12, 0);
            GLES20.glEnableVertexAttribArray(mAttributePosition);
        }

        if (mAttributeTextureUV >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBO[1]);
            GLES20.glVertexAttribPointer(mAttributeTextureUV, 2, GLES20.GL_FLOAT, false, 8, 0);
            GLES20.glEnableVertexAttribArray(mAttributeTextureUV);
        }

        GLES20.glUniform1f(mUniformTime, timestampSeconds);

        GLES20.glUniform2f(mUniformResolution, mResolution.getWidth(), mResolution.getHeight());

        GlUtils.bindTextureUnit(0, mUniformSampler, videoTextureId, false);

        // Runs while the program is bound and after the base uniforms and texture unit 0 are set,
        // so a subclass can add uniforms before the draw.
        setupRender(timestampSeconds);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);

        if (mAttributePosition >= 0) {
            GLES20.glDisableVertexAttribArray(mAttributePosition);
        }

        if (mAttributeTextureUV >= 0) {
            GLES20.glDisableVertexAttribArray(mAttributeTextureUV);
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }

    protected void setupRender(float timestampSeconds) {}
}
