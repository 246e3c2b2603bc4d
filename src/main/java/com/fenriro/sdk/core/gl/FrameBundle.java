package com.fenriro.sdk.core.gl;

import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.Matrix;

import com.fenriro.sdk.core.gl.blur.GlDrawer;
import com.fenriro.sdk.core.gl.blur.YuvConverter;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds one camera frame in CPU buffers and uploads it to GL textures only when a new frame has
 * arrived. Size and pixel format are fixed at creation, and the texture storage is immutable, so a
 * frame with another size or format needs a new bundle; differsFrom reports that.
 */
public class FrameBundle {
    private final int[] textures = new int[2];
    private final float[] textureMatrix = new float[16];
    private final float[] vertexMatrix = new float[16];
    private final int width;
    private final int height;
    private final int pixelFormat;
    private final boolean isVgaSize;
    // use YUV buffers in case of YUV_420_888 format
    private final ByteBuffer yPlane;
    private final ByteBuffer uvPlane;
    // use RGBA buffer in case of RGBA format
    private final ByteBuffer rgbaPlane;
    private volatile boolean frameDirty;
    private volatile long timestamp;
    private GlDrawer rgbaConverter;
    private YuvConverter yuvConverter;

    private FrameBundle(final int width, final int height, final int pixelFormat) {
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        // Only exactly 640x480 is cropped; a 480x640 frame is uploaded at full height.
        this.isVgaSize = width == 640 && height == 480;
        if (pixelFormat == ImageFormat.YUV_420_888) {
            yPlane = ByteBuffer.allocateDirect(width * height).order(ByteOrder.nativeOrder());
            // Interleaved UV at half resolution in both axes takes two bytes per pair, which
            // equals width * height / 2. For 640x480 that is 153600 bytes, against 307200 for Y.
            uvPlane = ByteBuffer.allocateDirect(width * 2 / 2 * height / 2).order(ByteOrder.nativeOrder());
            rgbaPlane = null;
        } else {
            yPlane = null;
            uvPlane = null;
            rgbaPlane = ByteBuffer.allocateDirect(width * 4 * height).order(ByteOrder.nativeOrder());
        }
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(vertexMatrix, 0);
    }

    /**
     * Produces T(+0.5) * R(rotation) * M(mirror) * T(-0.5), so mirroring and rotation happen about
     * the texture centre and coordinates stay in [0,1]. With rotation 90 and no mirror, (0,0)
     * becomes (-0.5,-0.5), then (0.5,-0.5), then (1,0). The whole of out is overwritten.
     */
    private static void buildTransformMatrix(final float[] out,
                                             final int rotation, final int mirror) {
        float[] tempMatrix1 = new float[16];
        float[] tempMatrix2 = new float[16];
        float[] tempMatrix3 = new float[16];
        float[] tempMatrix4 = new float[16];
        float[] rotMatrix = new float[16];

        // Any mirror value other than 1, 2 or 3 leaves the mirror part as identity.
        Matrix.setIdentityM(rotMatrix, 0);

        // 2 - horizontal mirror, 1 - vertical mirror, 3 - both
        if (mirror == 2) {
            Matrix.scaleM(rotMatrix, 0, -1, 1, 1);
        } else if (mirror == 1) {
            Matrix.scaleM(rotMatrix, 0, 1, -1, 1);
        } else if (mirror == 3) {
            Matrix.scaleM(rotMatrix, 0, -1, -1, 1);
        }

        // build orientation transform

        Matrix.setIdentityM(tempMatrix1, 0);
        Matrix.setIdentityM(tempMatrix2, 0);
        Matrix.setIdentityM(tempMatrix3, 0);

        Matrix.translateM(tempMatrix1, 0, 0.5f, 0.5f, 0.f);
        Matrix.translateM(tempMatrix2, 0, -0.5f, -0.5f, 0.f);

        Matrix.setRotateM(tempMatrix3, 0, rotation, 0f, 0f, 1f);
        // Multiplication order matters: mirroring is applied to the centred coordinates before the
        // rotation.
        Matrix.multiplyMM(tempMatrix4, 0, tempMatrix1, 0, tempMatrix3, 0);
        Matrix.multiplyMM(tempMatrix3, 0, tempMatrix4, 0, rotMatrix, 0);
        Matrix.multiplyMM(out, 0, tempMatrix3, 0, tempMatrix2, 0);
    }

    /**
     * Create empty frame bundle with appropriate parameters for future use
     *
     * @param frameWidth  - frame width
     * @param frameHeight - frame height
     * @param pixelFormat - frame pixel format from {@link ImageFormat}
     * @return Frame bundle object to hold provided frame for rendering
     * Note that this object is just created and does not hold any data.
     * Please fulfill this object with a frame before use.
     * To do that use updateFrame method of this object.
     */
    public static FrameBundle create(final int frameWidth, final int frameHeight, final int pixelFormat) {
        return new FrameBundle(frameWidth, frameHeight, pixelFormat);
    }

    /**
     * Texture names of 0 mean "not allocated", so the first draw after creation or after release()
     * allocates them. For RGBA only textures[0] is ever non-zero, which still passes this check
     * once allocated.
     */
    private void refreshTextures() {
        if (textures[0] == 0 && textures[1] == 0) {
            allocateTextures(textures);
        }

        // The flag makes the upload happen once per new frame; repeated draws of the same frame
        // reuse the textures.
        if (frameDirty) {
            uploadFrameTextures();
            frameDirty = false;
        }
    }

    private void uploadFrameTextures() {
        final int texWidth = width;
        // Must match the storage height chosen in allocateTextures. The crop is 60 + 360 + 60 =
        // 480 rows.
        final int texHeight = isVgaSize ? 360 : height;
        // 640x480 frames are cropped to the central 640x360 area (skip 60 rows)
        final int rowOffset = isVgaSize ? 60 * texWidth : 0;

        if (pixelFormat == ImageFormat.YUV_420_888) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // The cast to Buffer keeps the call bound to Buffer.position(int), which every Android
            // runtime has. GL_RED and GL_RG uploads need an OpenGL ES 3.0 context.
            GLES30.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0, texWidth, texHeight, GLES30.GL_RED,
                GLES30.GL_UNSIGNED_BYTE, ((Buffer) yPlane).position(rowOffset)
            );

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            // A UV row holds width/2 pairs of 2 bytes, which is width bytes, at half the row
            // count. So 60 Y rows map to 30 UV rows: 640 * 60 / 2 = 19200 bytes.
            GLES30.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0, texWidth / 2, texHeight / 2, GLES30.GL_RG,
                GLES30.GL_UNSIGNED_BYTE, ((Buffer) uvPlane).position(rowOffset / 2)
            );
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // rgbaPlane is packed at 4 bytes per pixel with no padding, so 60 rows start at 60 *
            // 640 * 4 = 153600 bytes.
            GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0, texWidth, texHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ((Buffer) rgbaPlane).position(rowOffset * 4)
            );
        }

        // Leaves GL_TEXTURE_2D unbound so later drawing code does not write into these textures by
        // accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * The destination is packed at width * 4 bytes per row. The source row stride is passed
     * separately because a camera row may be longer than that.
     */
    public static native void setCameraRGBABuffer(
        int width, int rowStride, int height, ByteBuffer sourceBuffer, ByteBuffer destinationBuffer
    );

    public static native void setCameraYUVBuffer(
        int width, int height,
        ByteBuffer plane0, ByteBuffer plane1, ByteBuffer plane2,
        int pixelStride0, int rowStride0,
        int pixelStride1, int rowStride1,
        ByteBuffer yPlane, ByteBuffer uvPlane
    );

    /**
     * Draw frame bundle into frame buffer
     */
    public void draw() {
        // Must run with this bundle's GL context current: it may allocate textures and upload the
        // pending frame before the converter draws. Each converter is created lazily on first use
        // and is kept until release().
        refreshTextures();
        if (pixelFormat == ImageFormat.YUV_420_888) {
            if (yuvConverter == null) {
                yuvConverter = new YuvConverter(true);
            }
            yuvConverter.draw(false, textures, vertexMatrix, textureMatrix);
        } else {
            if (rgbaConverter == null) {
                rgbaConverter = new GlDrawer(false);
            }
            rgbaConverter.draw(true, textures[0], vertexMatrix, textureMatrix);
        }
    }

    /**
     * Set timestamp for current frame bundle
     *
     * @param timeStamp - timestamp of a frame
     */
    public void setTimestamp(final long timeStamp) {
        timestamp = timeStamp;
    }

    /**
     * Apply camera orientation and transformation before rendering
     *
     * @param cameraOrientation   - camera orientation to adapt for
     * @param requireFrameMirrors true if frame should be mirrored. Applicable for frameto render
     */
    public void applyOrientation(final CameraOrientation cameraOrientation, final boolean requireFrameMirrors) {

        // The rotation is always 90 degrees. Without mirroring the x axis is flipped; with
        // mirroring, DEG_270 flips both axes and every other orientation flips neither. Only
        // textureMatrix changes; vertexMatrix stays identity.
        if (requireFrameMirrors) {
            if (cameraOrientation == CameraOrientation.DEG_270) {
                buildTransformMatrix(textureMatrix, 90, 3);
            } else {
                buildTransformMatrix(textureMatrix, 90, 0);
            }
        } else {
            buildTransformMatrix(textureMatrix, 90, 2);
        }
    }

    /**
     * Update frame bundle with new frame from camera
     *
     * @param cameraFrame - camera input params
     * @param timestamp   - timestamp of a frame
     */
    public void updateFrame(final FullImageDataParams cameraFrame, final long timestamp) {

        // Fills only the CPU-side buffers. The GL upload is deferred to the next draw() because
        // the dirty flag is set afterwards.
        if (cameraFrame.getPixelFormat() == ImageFormat.YUV_420_888) {
            setCameraYUVBuffer(
                cameraFrame.getWidth(), cameraFrame.getHeight(),
                (ByteBuffer) cameraFrame.getPlane0(),
                (ByteBuffer) cameraFrame.getPlane1(),
                (ByteBuffer) cameraFrame.getPlane2(),
                cameraFrame.getPixelStride1(), cameraFrame.getRowStride1(),
                cameraFrame.getPixelStride2(), cameraFrame.getRowStride2(),
                yPlane, uvPlane
            );
        } else {
            setCameraRGBABuffer(
                cameraFrame.getWidth(), cameraFrame.getRowStride0(), cameraFrame.getHeight(),
                (ByteBuffer) cameraFrame.getPlane0(), rgbaPlane
            );
        }

        applyOrientation(cameraFrame.getCameraOrientation(), cameraFrame.isRequireMirroring());
        markFrameDirty();
        setTimestamp(timestamp);
    }

    /**
     * Throws if the driver returns texture name 0. A zero entry is skipped when parameters are
     * set, which covers the unused second slot for RGBA.
     */
    public void allocateTextures(final int[] textures) {
        if (pixelFormat == ImageFormat.YUV_420_888) {
            GLES20.glGenTextures(2, textures, 0);

            if (textures[0] == 0 || textures[1] == 0) {
                throw new RuntimeException("Error loading texture.");
            }
        } else {
            GLES20.glGenTextures(1, textures, 0);

            if (textures[0] == 0) {
                throw new RuntimeException("Error loading texture.");
            }
        }

        for (final int texture : textures) {
            if (texture != 0) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR
                );
                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR
                );
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
                );
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
                );
            }
        }

        final int texWidth = width;
        final int texHeight = isVgaSize ? 360 : height;

        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        if (pixelFormat == ImageFormat.YUV_420_888) {
            // glTexStorage2D makes size and format immutable, so later uploads may only use
            // glTexSubImage2D within texWidth x texHeight. For 640x480 YUV this gives R8 640x360
            // and RG8 320x180.
            GLES30.glTexStorage2D(
                GLES20.GL_TEXTURE_2D, 1, GLES30.GL_R8,
                texWidth, texHeight
            );
            GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);

            GLES30.glTexStorage2D(
                GLES20.GL_TEXTURE_2D, 1, GLES30.GL_RG8,
                texWidth / 2, texHeight / 2
            );
        } else {
            GLES30.glTexStorage2D(
                GLES20.GL_TEXTURE_2D, 1, GLES30.GL_RGBA8,
                texWidth, texHeight
            );
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Check whether frame provided in FrameBundle differs from other
     *
     * @param actualWidth  - width of other frame
     * @param actualHeight - height f other frame
     * @param pixelFormat  - pixel format
     * @return true if frame described with created bundle differs from input
     */
    public boolean differsFrom(final int actualWidth, final int actualHeight, final int pixelFormat) {
        // Compares against the values given at creation, not against any frame uploaded since
        // then.
        return (width != actualWidth) || (height != actualHeight || this.pixelFormat != pixelFormat);
    }

    /**
     * Obtain timestamp of a current frame
     *
     * @return timestamp of a frame
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Release resources
     */
    public void release() {
        // Deleting the name 0 is ignored by GL, so the unused RGBA slot is harmless. Needs the GL
        // context that created the textures.
        GLES31.glDeleteTextures(textures.length, textures, 0);
        if (yuvConverter != null) {
            yuvConverter.release();
            yuvConverter = null;
        }
        if (rgbaConverter != null) {
            rgbaConverter.release();
            rgbaConverter = null;
        }
        // Resetting to 0 lets a later draw() allocate fresh textures instead of using deleted
        // names.
        textures[0] = 0;
        textures[1] = 0;
    }

    /**
     * Mark frame bundle dirty to redraw with current parameters
     */
    public void markFrameDirty() {
        frameDirty = true;
    }
}
