package com.fenriro.sdk.core.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * General OpenGL utilities to work with shaders, buffers, bind and unbind framebuffers
 */
public final class GlUtils {

    /**
     * Shared and returned directly by getIdentityMatrix. Any caller that writes into it changes it
     * for everyone, so use copyIdentityMatrix for a writable matrix.
     */
    private final static float[] IDENTITY_MATRIX = new float[16];
    private final static BitmapFactory.Options DECODE_OPTIONS;

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);

        // Decodes at native size, without density scaling, as 8-bit-per-channel ARGB with straight
        // (non-premultiplied) alpha, so pixel values reach a texture unchanged.
        DECODE_OPTIONS = new BitmapFactory.Options();
        DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
        DECODE_OPTIONS.inScaled = false;
        DECODE_OPTIONS.inPremultiplied = false;
        DECODE_OPTIONS.inMutable = false;
    }

    /**
     * Check for OpenGL error and throw exception in case of an error
     *
     * @param op name of last command before check
     */
    public static void checkGlError(final String op) {
        // glGetError reports one pending error flag per call, so earlier errors may still be
        // queued after this check.
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Check for OpenGL error and throw exception with note in case of an error
     *
     * @param op name of last command before check
     */
    public static int checkGlErrorAndReturn(final String op) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
        // Reaching this line means no error was pending, so the returned value is always
        // GL_NO_ERROR.
        return error;
    }

    /**
     * Check for OpenGL error and log error if needed
     *
     * @param op name of last command before check
     */
    public static void logGlError(final String op) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("EglCore", op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Returns 0 when compilation fails. The failed shader is deleted and its info log is written
     * to the log.
     */
    private static int compileShader(final int shaderType, final String shaderSource) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(
                "EglCore", "Could not compile shader " + shaderType + ":" +
                    GLES20.glGetShaderInfoLog(shader)
            );
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Create a program to render effect.
     *
     * @param vertexShader   vertex shader source string
     * @param fragmentShader fragment shader source string
     * @return GL Program
     */
    public static int createProgram(final String vertexShader, final String fragmentShader) {
        int[] linkStatus = new int[1];

        // Any failure returns 0 instead of throwing, so callers must check for 0.
        int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderHandle == 0) {
            return 0;
        }

        int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragmentShaderHandle == 0) {
            GLES20.glDeleteShader(vertexShaderHandle);
            return 0;
        }

        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            GLES20.glLinkProgram(programHandle);
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                Log.e("EglCore", "Error linking program: " + GLES20.glGetProgramInfoLog(programHandle));
                GLES20.glDeleteProgram(programHandle);
                GLES20.glDeleteShader(vertexShaderHandle);
                GLES20.glDeleteShader(fragmentShaderHandle);
                programHandle = 0;
            } else {
                // Deleting after a successful link only flags the shaders; GL keeps them while
                // they are attached to the program.
                GLES20.glDeleteShader(vertexShaderHandle);
                GLES20.glDeleteShader(fragmentShaderHandle);
                // May still throw if an earlier GL call left an error pending.
                checkGlError("Load Program");
            }
        } else {
            GLES20.glDeleteShader(vertexShaderHandle);
            GLES20.glDeleteShader(fragmentShaderHandle);
        }

        return programHandle;
    }

    /**
     * Bind specified attribute within the program and avoids checking for error
     *
     * @param vbo attribute's vertex's buffer
     * @param va  attribute to bind
     */
    public static void bindVertexAttrib2(final int vbo, final int va) {
        // A negative handle, such as the -1 that glGetAttribLocation returns for a missing
        // attribute, skips the binding. The array buffer stays bound afterwards.
        if (vbo >= 0 && va >= 0) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vbo);
            // A stride of 8 bytes means 2 tightly packed floats per vertex.
            GLES30.glVertexAttribPointer(va, 2, GLES30.GL_FLOAT, false, 8, 0);
            GLES30.glEnableVertexAttribArray(va);
        }
    }

    /**
     * Bind specified framebuffer
     *
     * @param id     framebuffer to bind
     * @param width  framebuffer with
     * @param height framebuffer height
     */
    public static void bindFramebuffer(final int id, final int width, final int height) {
        // Clears only the colour buffer; depth is not cleared here.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, id);
        GLES30.glViewport(0, 0, width, height);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Bind specified texture as specified uniform to pass to the program
     *
     * @param unit      texture unit to bind
     * @param uniform   uniform to write to
     * @param texture   texture id
     * @param isOESTexture is it OES texture or not
     */
    public static void bindTextureUnit(
        final int unit,
        final int uniform,
        final int texture,
        final boolean isOESTexture
    ) {
        int activeTexture;
        int activeTextureIndex;

        // Units 1 to 9 map directly. Any other value, including negatives and 10 or more, falls
        // back to unit 0.
        switch (unit) {
            case 1:
                activeTexture = GLES30.GL_TEXTURE1;
                activeTextureIndex = 1;
                break;
            case 2:
                activeTexture = GLES30.GL_TEXTURE2;
                activeTextureIndex = 2;
                break;
            case 3:
                activeTexture = GLES30.GL_TEXTURE3;
                activeTextureIndex = 3;
                break;
            case 4:
                activeTexture = GLES30.GL_TEXTURE4;
                activeTextureIndex = 4;
                break;
            case 5:
                activeTexture = GLES30.GL_TEXTURE5;
                activeTextureIndex = 5;
                break;
            case 6:
                activeTexture = GLES30.GL_TEXTURE6;
                activeTextureIndex = 6;
                break;
            case 7:
                activeTexture = GLES30.GL_TEXTURE7;
                activeTextureIndex = 7;
                break;
            case 8:
                activeTexture = GLES30.GL_TEXTURE8;
                activeTextureIndex = 8;
                break;
            case 9:
                activeTexture = GLES30.GL_TEXTURE9;
                activeTextureIndex = 9;
                break;
            default:
                activeTexture = GLES30.GL_TEXTURE0;
                activeTextureIndex = 0;
        }

        // texture can be an OES (OpenGL ES extension)
        // texture instance
        final int textureType;
        if (isOESTexture) {
            textureType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        } else {
            textureType = GLES30.GL_TEXTURE_2D;
        }

        GLES30.glActiveTexture(activeTexture);
        GLES30.glBindTexture(textureType, texture);
        // A sampler uniform takes the unit index, not the GL_TEXTUREn enum.
        GLES30.glUniform1i(uniform, activeTextureIndex);
    }

    /**
     * Upload specified luminance bitmap to the specified texture
     *
     * @param id     texture id to store bitmap at
     * @param src    bitmap to store
     * @param recycle is need to recycle bitmap or not
     */
    public static void uploadLuminanceBitmap(
        final int id, final Bitmap src, final boolean recycle
    ) {
        // Alignment 1 is required because rows here are width bytes and may not be multiples of 4;
        // a 641-pixel row would otherwise be read with padding.
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, id);

        // Sized for one byte per pixel, so the bitmap must store one byte per pixel. A wider
        // config does not fit into this buffer.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(src.getWidth() * src.getHeight());
        src.copyPixelsToBuffer(buffer);

        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, src.getWidth(), src.getHeight(),
            0,
            GLES20.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, ((Buffer) buffer).position(0)
        );

        if (recycle) {
            src.recycle();
        }

        // Restores GL's default unpack alignment of 4 for later uploads.
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 4);
    }

    /**
     * Load float buffer to a vertex buffer object
     *
     * @param vbo  buffer to pass values to
     * @param data float array with values to pass into vbo
     */
    public static void uploadVertexData(final int vbo, final float[] data) {
        // The size is in bytes at 4 per float, so 8 floats give 32 bytes. The buffer stays bound
        // to GL_ARRAY_BUFFER afterwards.
        final FloatBuffer buffer = toFloatBuffer(data);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vbo);
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER,
            4 * data.length,
            buffer,
            GLES30.GL_STATIC_DRAW
        );
    }

    /**
     * Bind default framebuffer, clear it and disable depth test
     *
     * @param viewSize accepted view size
     */
    public static void bindDefaultFramebuffer(final Size viewSize) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, viewSize.getWidth(), viewSize.getHeight());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }

    /**
     * Bind specified framebuffer
     *
     * @param size        accepted framebuffer size
     * @param framebuffer framebuffer to bind
     */
    public static void bindFramebufferWithSize(
        final Size size, final Framebuffer framebuffer
    ) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer.getId());
        GLES30.glViewport(0, 0, size.getWidth(), size.getHeight());
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }

    /**
     * Bind default framebuffer, apply the viewport and clear it
     *
     * @param viewport viewport to apply
     */
    public static void unbindRenderTarget(final Viewport viewport) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        viewport.apply();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }

    /**
     * Generate and bind specified textures
     *
     * @param ids target-array of textures
     */
    public static void createTextures(final int[] ids) {
        // Throws on the first zero name. Names generated before it stay allocated.
        GLES30.glGenTextures(ids.length, ids, 0);

        for (int id : ids) {
            if (id == 0) {
                throw new RuntimeException("Error loading texture.");
            }

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, id);

            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        }

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    private static FloatBuffer toFloatBuffer(final float[] source) {
        FloatBuffer vertices;
        {
            // GL reads client memory in native byte order, so a direct buffer in nativeOrder is
            // required.
            ByteBuffer buffer = ByteBuffer.allocateDirect(4 * source.length);
            buffer.order(ByteOrder.nativeOrder());
            // Rewinding after put() leaves position 0, so GL reads the data from the start.
            vertices = buffer.asFloatBuffer();
            vertices.put(source);
            ((Buffer) vertices).rewind();
        }
        return vertices;
    }

    /**
     * Delete buffers specified within this array
     *
     * @param buffers array of buffers to delete
     */
    public static void deleteBuffers(final Integer... buffers) {
        // Negative entries are skipped; 0 is passed on and GL ignores it. A null entry fails on
        // unboxing.
        final int[] ids = new int[1];
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] >= 0) {
                ids[0] = buffers[i];
                GLES30.glDeleteBuffers(ids.length, ids, 0);
            }
        }
    }

    /**
     * Disable specified vertex attribute arrays
     *
     * @param arrays the specified arrays to disable
     */
    public static void disableVertexAttribArrays(final Integer... arrays) {
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] >= 0) {
                GLES30.glDisableVertexAttribArray(arrays[i]);
            }
        }
    }

    /**
     * Delete existing program handles specified within this array
     *
     * @param programs array of programs to delete
     */
    public static void deletePrograms(final Integer... programs) {
        for (int i = 0; i < programs.length; i++) {
            if (programs[i] >= 0) {
                GLES30.glDeleteProgram(programs[i]);
            }
        }
    }

    /**
     * Delete existing vertex array objects (VAOs)
     *
     * @param vertexArrays array of vertexArrays to delete
     */
    public static void deleteVertexArrays(final Integer... vertexArrays) {
        final int[] ids = new int[1];
        for (int i = 0; i < vertexArrays.length; i++) {
            if (vertexArrays[i] >= 0) {
                ids[0] = vertexArrays[i];
                GLES30.glDeleteVertexArrays(ids.length, ids, 0);
            }
        }
    }

    /**
     * Delete texture specified with this id
     *
     * @param textures array of textures to delete
     */
    public static void deleteTextures(final Integer... textures) {
        final int[] ids = new int[1];
        for (int i = 0; i < textures.length; i++) {
            // Unlike the other delete helpers, 0 is skipped here along with negative values.
            if (textures[i] > 0) {
                ids[0] = textures[i];
                GLES30.glDeleteTextures(ids.length, ids, 0);
            }
        }
    }

    /**
     * Get global identity 4-dimensional square matrix
     *
     * @return float array filled with identity matrix
     */
    public static float[] getIdentityMatrix() {
        return IDENTITY_MATRIX;
    }

    /**
     * Copy global identity 4-dimensional square matrix
     *
     * @return copied matrix
     */
    public static float[] copyIdentityMatrix() {
        // Returns a fresh array that the caller is free to modify.
        final float[] copy = new float[16];
        System.arraycopy(getIdentityMatrix(), 0, copy, 0, 16);
        return copy;
    }

    /**
     * Enable alpha blending
     */
    public static void enableAlphaBlending() {
        // Sets only the blend functions. GL_BLEND must be enabled separately, since this method
        // never calls glEnable.
        try {
            GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            GLES30.glBlendEquationSeparate(GLES30.GL_FUNC_ADD, GLES30.GL_FUNC_ADD);
        } catch (Exception e) {
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Create an OES texture object and return texture id
     *
     * @return an OES texture object id
     */
    public static int createExternalTexture() {
        final int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");

        final int texId = textures[0];
        // External OES textures accept only linear or nearest filtering and CLAMP_TO_EDGE
        // wrapping. The texture is left bound on return.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        checkGlError("glBindTexture " + texId);

        // min/mag filter
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER,
            GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER,
            GLES30.GL_LINEAR);
        // wrap
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S,
            GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T,
            GLES30.GL_CLAMP_TO_EDGE);

        checkGlError("glTexParameter");
        return texId;
    }

    /**
     * Create a 2D texture object and return texture id
     *
     * @return an 2D texture object id
     */
    public static int createTexture2D() {
        final int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);

        checkGlError("glGenTextures");

        final int texId = textures[0];
        // There is no check for name 0 here, and the texture stays bound to GL_TEXTURE_2D on
        // return.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId);
        checkGlError("glBindTexture " + texId);

        // min/mag filter
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_MIN_FILTER,
            GLES30.GL_LINEAR
        );

        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_MAG_FILTER,
            GLES30.GL_LINEAR
        );
        // wrap
        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_WRAP_S,
            GLES30.GL_CLAMP_TO_EDGE
        );

        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_WRAP_T,
            GLES30.GL_CLAMP_TO_EDGE
        );

        return texId;
    }

    /**
     * Create a 2D texture object with GL_CLAMP_TO_EDGE edge wrapping
     *
     * @return a 2D texture object id
     */
    public static int createClampedTexture() {
        return createWrappedTexture(GLES30.GL_CLAMP_TO_EDGE);
    }

    /**
     * Create a 2D texture object with the specified edge wrapping
     *
     * @param mode wrap mode for both texture coordinates
     * @return a 2D texture object id
     */
    public static int createWrappedTexture(final int mode) {
        final int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);

        if (textures[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        // The texture is unbound before returning, unlike createTexture2D.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);

        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, mode);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, mode);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Load specified bitmap to a texture to pass into Texture2D uniform
     *
     * @param src bitmap to pass
     * @return texture id
     */
    public static int loadTexture(final Bitmap src) {
        // Throws on failure and never recycles the bitmap; the caller keeps ownership.
        return createBitmapTexture(src, true, false);
    }

    /**
     * Upload specified rgb-bitmap to the specified texture
     *
     * @param id     texture id to store bitmap at
     * @param src    bitmap to store
     * @param recycle is need to recycle bitmap or not
     */
    public static void uploadRgbBitmap(final int id, final Bitmap src, final boolean recycle) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, id);
        // GLUtils derives the internal format and type from the bitmap config. The texture stays
        // bound afterwards.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, src, 0);

        if (recycle) {
            src.recycle();
        }
    }

    private static int createBitmapTexture(
        final Bitmap src, final boolean throwIfFailed, final boolean recycle
    ) {
        // The bitmap is recycled only after a successful upload. With throwIfFailed false, a
        // failure returns 0 and leaves the bitmap untouched.
        final int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);

        // within valid range, we could create textures
        // otherwise, texture will be set as 0
        if (textures[0] != 0) {
            // bind and store texture
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);

            GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MIN_FILTER,
                GLES30.GL_LINEAR
            );

            GLES30.glTexParameteri(
                GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MAG_FILTER,
                GLES30.GL_LINEAR
            );

            GLES30.glTexParameterf(
                GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_S,
                GLES30.GL_CLAMP_TO_EDGE
            );

            GLES30.glTexParameterf(
                GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_T,
                GLES30.GL_CLAMP_TO_EDGE
            );

            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, src, 0);

            if (recycle) {
                src.recycle();
            }
        }

        if (throwIfFailed && textures[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        return textures[0];
    }

    /**
     * Bind specified vertexBuffer with the program handle
     *
     * @param vao         vertex buffer object to bind
     * @param attribIndex attribute location to pass values to program
     */
    public static void bindVertexAttrib3(final int vao, final int attribIndex) {
        if (vao >= 0 && attribIndex >= 0) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vao);
            // A stride of 12 bytes means 3 tightly packed floats per vertex.
            GLES30.glVertexAttribPointer(attribIndex, 3, GLES30.GL_FLOAT, false, 12, 0);
            GLES30.glEnableVertexAttribArray(attribIndex);
        }
    }

    /**
     * Allocate new buffer within GPU
     * Supposed to be used to store vertex array data
     *
     * @return vertex buffer handle
     */
    public static int createVertexBuffer(final float[] vertices) {
        FloatBuffer vertexBufferData = toFloatBuffer(vertices);
        final int[] vboHandle = new int[1];
        GLES30.glGenBuffers(1, vboHandle, 0);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vboHandle[0]);
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER,
            4 * vertices.length,
            vertexBufferData,
            GLES30.GL_STATIC_DRAW
        );

        // Unbinding keeps later glVertexAttribPointer calls from using this buffer by accident.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        return vboHandle[0];
    }

    /**
     * Allocate new buffers within GPU
     * Supposed to be used to store vertex array data
     *
     * @return two vertex buffer handles
     * These buffers are specified to store vertices and vertex coords
     */
    public static int[] createVertexBuffers(
        final float[] vertices,
        final float[] vertexCoords
    ) {
        int[] vboHandle = new int[2];
        GLES30.glGenBuffers(vboHandle.length, vboHandle, 0);
        // Index 0 holds vertices and index 1 holds coordinates. The second buffer is left bound to
        // GL_ARRAY_BUFFER.
        uploadVertexData(vboHandle[0], vertices);
        uploadVertexData(vboHandle[1], vertexCoords);
        return vboHandle;
    }
}
