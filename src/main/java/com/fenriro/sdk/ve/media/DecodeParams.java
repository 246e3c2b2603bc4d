/*
 * Holds the layout of decoded video frames (size, stride, slice height, padded size, color format,
 * rotation) and derives four 4x4 OpenGL matrices from it for drawing into a view. The constructor
 * fills everything from the nominal width and height; updateFromFormat later replaces stride,
 * padding, color format and sensor rotation with what the codec reports. Each change to view size,
 * draw region, user rotation or format recomputes the matrices in place, so callers holding the
 * returned arrays see the new values. The static block loads the native library before any native
 * method of the class is called.
 */
package com.fenriro.sdk.ve.media;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;

import com.fenriro.sdk.config.ScaleType;
import com.fenriro.sdk.config.VideoDrawParams;

import java.nio.ByteBuffer;
import java.util.Objects;

public class DecodeParams {
    static {
        System.loadLibrary("native-ve-sdk");
    }

    /**
     * Nominal frame size from construction; updateFromFormat never changes it.
     */
    private final Size programSize;


    // Orientation of the video in degrees.
    private int sensorRotation;
    // Additional rotation set by the user in degrees.
    private int userRotation;
    /*
     * View size.
     */
    private Size viewSize;
    // Stride of frame in pixels
    private int stride;
    /**
     * Rows per plane in the codec's buffer; starts at height and may grow once the codec reports
     * slice-height.
     */
    private int sliceHeight;
    private int colorFormat;
    /**
     * Padded width: the larger of stride and reported width, so buffer row spacing counts toward
     * it.
     */
    private int alignedWidth;
    private int alignedHeight;
    /*
     * Matrices
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] transformMatrix = new float[16];
    private final float[] cropMatrix = new float[16];
    private final float[] displayMatrix = new float[16];
    /**
     * Bytes in one 4:2:0 frame, a full-size first plane plus half as much again, i.e. w*h*3/2.
     */
    private int frameSize;

    /*
     * Initial params
     */
    // Resolution of the video frame.
    private final int width;
    private final int height;
    /*
     * draw_params
     */
    private VideoDrawParams region;
    /**
     * Fill scaling over the whole unit rectangle; the crop and display matrices use this instead
     * of the caller's region.
     */
    private final VideoDrawParams defaultRegion =
            new VideoDrawParams(ScaleType.Fill.INSTANCE, new RectF(0, 0, 1, 1));


    public DecodeParams(int width,
                        int height,
                        int sensorRotation,
                        int colorFormat,
                        VideoDrawParams region,
                        Size viewSize) {
        // Every matrix starts as identity, so the getters return usable values even while viewSize
        // is null and updateMatrices returns early.
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.setIdentityM(cropMatrix, 0);
        Matrix.setIdentityM(displayMatrix, 0);

        this.width = width;
        this.height = height;

        this.programSize = new Size(this.width, this.height);

        this.sensorRotation = sensorRotation;

        // Until the codec reports real layout, rows are assumed tightly packed: stride equals
        // width and slice height equals height.
        this.stride = this.width;
        this.sliceHeight = this.height;

        this.alignedWidth = this.width;
        this.alignedHeight = this.height;

        // For 1920x1080 this is 1920*1080*3/2 = 3,110,400 bytes.
        this.frameSize = this.width * this.height * 3 / 2;


        this.colorFormat = colorFormat;
        this.region = region;
        this.viewSize = viewSize;
        // Matrices depend on width, height, region and viewSize, so this must come after all of
        // them are set.
        updateMatrices();

        calculateSampleSize();
    }

    public DecodeParams(MediaFormat mediaFormat,
                        VideoDrawParams region,
                        Size viewSize) {
        // Missing width or height falls back to 1 so sizes stay positive; rotation is read only on
        // API 23 and later, where KEY_ROTATION exists, else 0. The color format starts as YUV420
        // semi-planar and updateFromFormat may replace it.
        this(mediaFormat.containsKey(MediaFormat.KEY_WIDTH) ? mediaFormat.getInteger(MediaFormat.KEY_WIDTH) : 1,
                mediaFormat.containsKey(MediaFormat.KEY_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) : 1,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) ? mediaFormat.getInteger(MediaFormat.KEY_ROTATION) : 0,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                region,
                viewSize);
    }

    /**
     * True for quarter turns, where a frame's width and height swap on screen; 0 and 180 give
     * false.
     */
    private static boolean isSideways(int mRotation) {
        return mRotation == 90 || mRotation == 270;
    }

    private static native void convertYUV2Bitmap(int width, int height, int stride, int sliceHeight, int colorFormat,
                                                 int crop_left, int crop_top, ByteBuffer yuvBuffer, Bitmap bitmap);

    /**
     * Recomputes all four matrices from the current rotation, region and view aspect ratio; while
     * viewSize is null it returns at once and the arrays keep their earlier contents.
     */
    private void updateMatrices() {
        if (viewSize == null) return;

        // The viewport is the nominal frame size, not the padded aligned size.
        Size viewportSize = new Size(width, height);

        // Projection fits the caller's region; the aspect is view width over height, e.g. a
        // 1080x1920 view gives 0.5625.
        TransformMatrices.computeAspectFitMatrix(
                region,
                getRotation(),
                viewportSize,
                (double) viewSize.getWidth() / viewSize.getHeight(),
                projectionMatrix);

        // Each recompute starts transformMatrix from identity, then applies the crop and after it
        // the rotation.
        Matrix.setIdentityM(transformMatrix, 0);
        TransformMatrices.applyCropTransform(region, transformMatrix);
        TransformMatrices.applyRotation(transformMatrix, getRotation());


        // Same fit as the projection step but with defaultRegion, giving a full-frame result that
        // ignores the caller's region.
        TransformMatrices.computeAspectFitMatrix(
                defaultRegion,
                getRotation(),
                viewportSize,
                (double) viewSize.getWidth() / viewSize.getHeight(),
                cropMatrix);


        Matrix.setIdentityM(displayMatrix, 0);
        TransformMatrices.applyCropTransform(defaultRegion, displayMatrix);
        TransformMatrices.applyRotation(displayMatrix, getRotation());
    }

    public void calculateSampleSize() {

        int normalThumbWidth = 320;
        boolean isSideways = isSideways(getRotation());
        // reverse height and width because of degrees value.
        int side = isSideways ? alignedWidth : alignedHeight;
        int div = 1;
        do {
            div *= 2;
        } while (side / div > normalThumbWidth);
    }

    /**
     * Sets the user rotation angle.
     *
     * @param degrees User rotation angle in degrees. Must be non-negative and % 90 == 0.
     */
    public void setUserRotation(int degrees) {
        // Rejects negatives and non-multiples of 90; values past 360 pass and getRotation wraps
        // them, e.g. sensor 90 plus user 450 gives 540 % 360 = 180.
        if (degrees < 0 || degrees % 90 != 0) {
            throw new RuntimeException("Wrong angle = " + degrees);
        }

        // Matrices are rebuilt only when the angle actually changes.
        if (userRotation != degrees) {
            userRotation = degrees;
            updateMatrices();
        }
    }

    public void updateFromFormat(MediaFormat mediaFormat) {
        // stride and slice-height are read only on API 23 and later; on earlier versions the
        // packed defaults stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaFormat.containsKey("stride"))
                stride = mediaFormat.getInteger("stride");
            if (mediaFormat.containsKey("slice-height"))
                sliceHeight = mediaFormat.getInteger("slice-height");
        }
        // Padded size is the larger of row spacing and reported size, e.g. width 1080 with stride
        // 1088 gives 1088; without KEY_WIDTH a new stride alone leaves alignedWidth unchanged.
        if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH))
            alignedWidth = Math.max(stride, mediaFormat.getInteger(MediaFormat.KEY_WIDTH));
        if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT))
            alignedHeight = Math.max(sliceHeight, mediaFormat.getInteger(MediaFormat.KEY_HEIGHT));
        if (mediaFormat.containsKey("crop-left"))
            mediaFormat.getInteger("crop-left");
        if (mediaFormat.containsKey("crop-right"))
            mediaFormat.getInteger("crop-right");
        if (mediaFormat.containsKey("crop-top"))
            mediaFormat.getInteger("crop-top");
        if (mediaFormat.containsKey("crop-bottom"))
            mediaFormat.getInteger("crop-bottom");
        if (mediaFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT))
            colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION))
                sensorRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        // Frame size now uses the padded dimensions, e.g. 1088x1088 gives 1,775,616 bytes;
        // MoviePlayer drops callback buffers shorter than this.
        frameSize = alignedWidth * alignedHeight * 3 / 2;
        // The sensor rotation may have changed above, so the matrices are rebuilt.
        updateMatrices();
        calculateSampleSize();
    }

    public void setViewSize(Size mViewSize) {
        // Size.equals(null) is false, so the first non-null size always triggers a recompute; a
        // null argument throws.
        if (!mViewSize.equals(this.viewSize)) {
            this.viewSize = mViewSize;
            updateMatrices();
        }
    }

    public void setRegion(VideoDrawParams region) {
        // A null region throws here; an equal region skips the recompute.
        if (!region.equals(this.region)) {
            this.region = region;
            updateMatrices();
        }
    }

    /**
     * Returns the live array, overwritten in place on every recompute, as are the other three
     * matrix getters; copy it to keep a snapshot.
     */
    public float[] getDisplayMatrix() {
        return displayMatrix;
    }

    public float[] getCropMatrix() {
        return cropMatrix;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public int getAlignedHeight() {
        return alignedHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never compares equal.
        if (o == null || DecodeParams.class != o.getClass()) return false;
        DecodeParams that = (DecodeParams) o;
        // Equality and hashCode use the same eight layout fields; userRotation, region, viewSize
        // and the matrices are ignored, so two objects that draw differently can be equal.
        return width == that.width &&
                height == that.height &&
                alignedWidth == that.alignedWidth &&
                alignedHeight == that.alignedHeight &&
                sensorRotation == that.sensorRotation &&
                colorFormat == that.colorFormat &&
                stride == that.stride &&
                sliceHeight == that.sliceHeight;
    }

    public int getAlignedWidth() {
        return alignedWidth;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Always the construction-time width and height, unaffected by padding.
     */
    public Size getSize() {
        return programSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, alignedWidth, alignedHeight, sensorRotation, colorFormat, stride, sliceHeight);
    }

    public int getWidth() {
        return width;
    }

    public VideoDrawParams getRegion() {
        return region;
    }

    public int getRotation() {
        // Combined rotation wrapped below 360, e.g. sensor 270 plus user 180 gives 450 % 360 = 90.
        return (sensorRotation + userRotation) % 360;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }
}
