/*
 * Packages one image frame as up to three pixel planes, each with a row stride and a pixel stride,
 * together with a format code, camera orientation, mirroring flag and face orientation. Each of
 * the four constructors sets the fields for one kind of source and records that kind in the final
 * type field. Raw planes and a media Image give PUSH_FRAME, a single caller buffer gives
 * PLAY_VIDEO, and an ARGB_8888 Bitmap gives HQ_PHOTO. There are no setters, so whatever a
 * constructor sets is only read back through the getters.
 */
package com.fenriro.sdk.core.params;

import android.graphics.Bitmap;
import android.media.Image;

import androidx.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Keep stops code shrinkers from removing or renaming this class and its members.
 */
@Keep
public class FullImageDataParams {

    /**
     * Tells which constructor built the object, so readers can tell a one-plane Bitmap or Buffer
     * source from a planar camera frame.
     */
    public enum SourceType {
        PUSH_FRAME,
        PLAY_VIDEO,
        HQ_PHOTO
    }

    private final SourceType type;
    private int width;
    private int height;
    /**
     * Single-plane sources (the Bitmap, the Buffer and a one-plane Image) leave plane1 and plane2
     * null and set their row and pixel strides to 0.
     */
    private Buffer plane0;
    private Buffer plane1;
    private Buffer plane2;
    private int rowStride0;
    private int rowStride1;
    private int rowStride2;
    private int pixelStride0;
    private int pixelStride1;
    private int pixelStride2;
    /**
     * The Bitmap and Buffer constructors hard-code 1 here. The Image constructor copies
     * Image.getFormat(), and the raw-plane constructor stores whatever the caller passes.
     */
    private int pixelFormat;
    private CameraOrientation cameraOrientation;
    private boolean requireMirroring;
    private int faceOrientation;
    /**
     * Only the Bitmap constructor sets this, and it is null for every other source; that
     * constructor also copies the same pixels into plane0.
     */
    private Bitmap image;

    /**
     * Stores every argument exactly as given, with no checks on sizes or strides.
     */
    public FullImageDataParams(
            int width,
            int height,
            Buffer plane0,
            Buffer plane1,
            Buffer plane2,
            int rowStride0,
            int rowStride1,
            int rowStride2,
            int pixelStride0,
            int pixelStride1,
            int pixelStride2,
            CameraOrientation cameraOrientation,
            boolean requireMirroring,
            int faceOrientation,
            int pixelFormat) {
        this.type = SourceType.PUSH_FRAME;
        this.width = width;
        this.height = height;
        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;
        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;
        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;
        this.pixelFormat = pixelFormat;
        this.cameraOrientation = cameraOrientation;
        this.requireMirroring = requireMirroring;
        this.faceOrientation = faceOrientation;
    }

    public FullImageDataParams(Bitmap bitmap,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {

        // Only ARGB_8888 bitmaps pass. Any other config throws before a field is set, because the
        // 4-byte pixel stride set below describes only that layout.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }

        this.type = SourceType.HQ_PHOTO;
        this.image = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        // Height must already be assigned here. For a 1080x1920 bitmap with 4320 row bytes, the
        // buffer is 4320 * 1920 = 8,294,400 bytes. With height still 0, the buffer would be empty
        // and the copy would throw.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height);
        // The copy moves the buffer's position past the written pixels, and the buffer is stored
        // without being rewound.
        bitmap.copyPixelsToBuffer(byteBuffer);

        this.plane0 = byteBuffer;
        this.plane1 = null;
        this.plane2 = null;

        // Using the bitmap's own row byte count matches the row layout that copyPixelsToBuffer
        // wrote.
        this.rowStride0 = bitmap.getRowBytes();
        this.rowStride1 = 0;
        this.rowStride2 = 0;

        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;

        this.pixelFormat = 1;
    }

    /**
     * Uses the Image's own plane buffers, which stay readable only while the Image is open.
     */
    public FullImageDataParams(Image image,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = SourceType.PUSH_FRAME;
        Image.Plane[] planes = image.getPlanes();
        // Three or more planes, as in a YUV_420_888 frame, use only the first three. The two
        // plane-count checks are independent. A null plane array or exactly two planes leaves
        // sizes and strides at 0, every plane null, pixelFormat 0 and the orientation null, yet
        // type is still PUSH_FRAME.
        if (planes != null && planes.length >= 3) {
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            this.plane0 = planes[0].getBuffer();
            this.plane1 = planes[1].getBuffer();
            this.plane2 = planes[2].getBuffer();
            this.rowStride0 = planes[0].getRowStride();
            this.rowStride1 = planes[1].getRowStride();
            this.rowStride2 = planes[2].getRowStride();
            this.pixelStride0 = planes[0].getPixelStride();
            this.pixelStride1 = planes[1].getPixelStride();
            this.pixelStride2 = planes[2].getPixelStride();
            this.pixelFormat = image.getFormat();
        }

        if (planes != null && planes.length == 1) { // single-plane image - take only first plane data
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            this.plane0 = planes[0].getBuffer();
            this.plane1 = null;
            this.plane2 = null;
            this.rowStride0 = planes[0].getRowStride();
            this.rowStride1 = 0;
            this.rowStride2 = 0;
            this.pixelStride0 = planes[0].getPixelStride();
            this.pixelStride1 = 0;
            this.pixelStride2 = 0;
            this.pixelFormat = image.getFormat();
        }
    }

    /**
     * Pixel stride 4 and format 1 are recorded whatever the buffer holds. Width, height and
     * rowStride are not checked against the buffer's capacity.
     */
    public FullImageDataParams(Buffer buffer, int width, int height, int rowStride,
                               CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = SourceType.PLAY_VIDEO;
        this.width = width;
        this.height = height;
        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        this.plane0 = buffer;
        this.plane1 = null;
        this.plane2 = null;

        this.rowStride0 = rowStride;
        this.rowStride1 = 0;
        this.rowStride2 = 0;

        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;

        this.pixelFormat = 1;
    }

    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public int getFaceOrientation() {
        return faceOrientation;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns null unless the object came from the Bitmap constructor.
     */
    public Bitmap getImage() {
        return image;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getPixelStride0() {
        return pixelStride0;
    }

    public int getPixelStride1() {
        return pixelStride1;
    }

    public int getPixelStride2() {
        return pixelStride2;
    }

    public Buffer getPlane0() {
        return plane0;
    }

    public Buffer getPlane1() {
        return plane1;
    }

    public Buffer getPlane2() {
        return plane2;
    }

    public int getRowStride0() {
        return rowStride0;
    }

    public int getRowStride1() {
        return rowStride1;
    }

    public int getRowStride2() {
        return rowStride2;
    }

    public SourceType getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRequireMirroring() {
        return requireMirroring;
    }
}
