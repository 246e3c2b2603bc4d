/*
 * Static helpers that read camera2 CameraCharacteristics for a camera id, either as plain lookups
 * (lens facing, output formats, maximum zoom, metering regions) or as readable strings for
 * diagnostics. Each query helper calls CameraManager.getCameraCharacteristics again and lets
 * CameraAccessException reach the caller. CameraInfo collects device and camera facts that callers
 * fill in and renders them as a multi-line report. ImageData and PlaneData copy the format and
 * plane layout out of a preview Image so the report never holds the Image itself.
 */
package com.fenriro.android.sdk.camera;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import com.fenriro.sdk.core.PerformanceClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class CameraUtils {

    private static final HashSet<String> ignoredKeys = new HashSet<>();
    static {
        ignoredKeys.add("android.jpeg.gpsLocation");
        ignoredKeys.add("samsung.android");
    }

    /**
     * Copies format, plane count and per-plane layout at construction, so toString can run later
     * without access to the Image.
     */
    private static class ImageData {

        final int format;
        final Integer planesNum;
        final List<PlaneData> planes = new ArrayList<>();

        public ImageData(Image image) {
            this.format = image.getFormat();
            // planesNum stays null when getPlanes returns null, and toString then prints
            // "planesNum=null" with an empty plane list.
            this.planesNum = (image.getPlanes() != null) ? image.getPlanes().length : null;
            final Image.Plane[] planes = image.getPlanes();
            if (planes != null){
                for (Image.Plane plane : planes) {
                    this.planes.add(new PlaneData(plane));
                }
            }
        }

        @Override
        public String toString() {
            return "ImageData{ format=" + describePixelFormat(this.format) +
                    ", planesNum=" + planesNum +
                    ", planes=" + planes +
                    '}';
        }
    }

    /**
     * Records row stride, pixel stride and the buffer's capacity (not its remaining bytes);
     * planeSize is null when the plane has no buffer.
     */
    private static class PlaneData {
        private int rowStride;
        private int pixelStride;
        private Integer planeSize;

        private PlaneData(Image.Plane plane) {
            this.rowStride = plane.getRowStride();
            this.pixelStride = plane.getPixelStride();
            this.planeSize = (plane.getBuffer() != null) ? plane.getBuffer().capacity() : null;
        }

        @Override
        public String toString() {
            return "Plane{" +
                    "size=" + planeSize +
                    ", rowS=" + rowStride +
                    ", pixelS=" + pixelStride +
                    '}';
        }
    }

    /**
     * Mutable fact sheet filled in field by field; the empty-string and null defaults are what
     * make toString print the "-" (missing) line instead of the "+" line.
     */
    static class CameraInfo {
        boolean hasFrontCamera = false;
        boolean hasBackCamera = false;
        String[] cameraIds = new String[0];
        String previewFormat = "";
        String noCameraInfo = "";
        String openedCameraId = "";
        Size screenSize = null;
        Size previewSize = null;
        ImageData previewImage;
        PerformanceClass hardwareClass = null;

        /**
         * Only the snapshot is stored, not the Image; a null argument fails with
         * NullPointerException inside the ImageData constructor.
         */
        public void setPreviewImage(Image previewImage) {
            this.previewImage = new ImageData(previewImage);
        }

        @SuppressWarnings({"StringBufferReplaceableByString", "StringBufferMayBeStringBuilder"})
        @Override
        public String toString() {
            // Device fields come from android.os.Build at call time, so the same instance can
            // report different hardware only across devices, not between calls.
            final StringBuilder str = new StringBuilder();
            str.append("information\n");

            str.append("Hardware.BOARD = ").append(Build.BOARD).append("\n");
            str.append("Hardware.HARDWARE = ").append(Build.HARDWARE).append("\n");
            str.append("Hardware.DEVICE = ").append(Build.DEVICE).append("\n");
            str.append("Hardware.MODEL = ").append(Build.MODEL).append("\n");
            str.append("Hardware.MANUFACTURER = ").append(Build.MANUFACTURER).append("\n");
            str.append("Hardware.BRAND = ").append(Build.BRAND).append("\n");
            str.append("HardwareClass = ").append(hardwareClass).append("\n");

            str.append("\n");
            str.append("Camera information\n");
            if (cameraIds.length > 0) {
                str.append("\n+ number of available camera = ").append(cameraIds.length)
                        .append("\n+ available camera ids = ").append(Arrays.toString(cameraIds))
                        .append("\n+ supports front camera = ").append(hasFrontCamera)
                        .append("\n+ supports back camera = ").append(hasBackCamera);
            } else {
                str.append("\n- no available camera!").append(cameraIds.length);
            }
            str.append("\n");
            if (TextUtils.isEmpty(previewFormat)) {
                str.append("\n- preview format is undefined");
            } else {
                str.append("\n+ preview format = ").append(previewFormat);
            }
            if (previewImage != null) {
                str.append("\n+ Preview image = ").append(previewImage);
            } else {
                str.append("\n- Preview image = null");
            }
            if (TextUtils.isEmpty(openedCameraId)) {
                str.append("\n- no opened camera");
            } else {
                str.append("\n+ opened camera id = [").append(openedCameraId).append("]");
            }

            if (screenSize == null) {
                str.append("\n- screen resolution is undefined");
            } else {
                str.append("\n+ screen resolution = ").append(screenSize);
            }

            if (previewSize == null) {
                str.append("\n- preview size is undefined");
            } else {
                str.append("\n+ preview resolution = ").append(previewSize);
            }

            if (TextUtils.isEmpty(noCameraInfo)) {
                str.append("\n- no available camera info");
            } else {
                // noCameraInfo is appended as is, with no newline added before it.
                str.append(noCameraInfo);
            }
            return str.toString();
        }
    }

    /**
     * Maps CameraDevice.StateCallback error codes to names; any other value yields
     * "UnknownError[code]", e.g. 7 gives "UnknownError[7]".
     */
    public static String describeError(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DEVICE";
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_SERVICE";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DISABLED";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "ERROR_MAX_CAMERAS_IN_USE";
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "ERROR_CAMERA_IN_USE";
            default:
                return "UnknownError[" + error + "]";
        }
    }

    /**
     * Horizontal field of view per focal length f, using sensor width w (both in mm): 2 * atan(w /
     * (2f)) in degrees. For w = 6.4 and f = 4.0, atan(0.8) is about 38.66 degrees, giving "77.32".
     * Returns an empty string when either characteristic is missing, and Locale.ENGLISH keeps the
     * decimal point a dot on every device.
     */
    static String getFieldOfViewDegrees(CameraManager manager, String id) throws CameraAccessException {
        final CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
        final float[] lens = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        final SizeF size = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        final StringBuilder builder = new StringBuilder();
        if (size != null && lens != null && lens.length > 0) {
            String prefix = "";
            for (float zoom : lens) {
                builder.append(prefix).append(String.format(Locale.ENGLISH, "%.2f", Math.toDegrees(2D * Math.atan(0.5F * size.getWidth() / zoom))));
                prefix = ", ";
            }
        }
        return builder.toString();
    }

    static String getOutputSizesString(CameraManager manager, String id, int format) throws CameraAccessException {
        return describeSizes(
                getStreamConfigurationMap(manager, id).getOutputSizes(format)
        );
    }

    /**
     * A null facing gives "UNKNOWN_FACING = null"; an unlisted value gives the number instead.
     */
    static String describeLensFacing(Integer value) {
            if (value == null) {
                return "UNKNOWN_FACING = " + value;
            }

            switch (value) {
                case CameraCharacteristics.LENS_FACING_FRONT: return "LENS_FACING_FRONT";
                case CameraCharacteristics.LENS_FACING_BACK: return "LENS_FACING_BACK";
                case CameraCharacteristics.LENS_FACING_EXTERNAL: return "LENS_FACING_EXTERNAL";
                default: return "UNKNOWN_FACING = " + value;
            }
    }

    /**
     * Null or empty input gives "[ ]". Otherwise the largest and smallest sizes are chosen by
     * Camera2.SIZE_COMPARATOR, and each resolution flag needs an exact width and height match, so
     * 480x640 does not count as VGA.
     */
    private static String describeSizes(Size[] sizes) {
        if (sizes == null || sizes.length <= 0) {
            return "[ ]";
        } else {
            final List<Size> sizeList = Arrays.asList(sizes);
            final Size max = Collections.max(sizeList, Camera2.SIZE_COMPARATOR);
            final Size min = Collections.min(sizeList, Camera2.SIZE_COMPARATOR);
            final boolean isVga = sizeList.contains(new Size(640, 480));
            final boolean isHd = sizeList.contains(new Size(1280, 720));
            final boolean isFullHd = sizeList.contains(new Size(1920, 1080));
            return "[ Max=" + max +
                    ", Min=" + min +
                    ", VGA(640x480)=" + isVga +
                    ", HD(1280x720)=" + isHd +
                    ", FHD(1920x1080)=" + isFullHd +
                    " ]";
        }
    }

    /**
     * Проверка наличия камеры с необходимым типом линзы
     *
     * @param cameraManager экземпляр CameraManager
     * @param cameraIds    массив идентификаторов доступных камер
     * @param facing       желаемый тип линзы
     * @return true в случае успешной проверки
     * @throws CameraAccessException
     */
    static boolean hasLensFacing(CameraManager cameraManager, String[] cameraIds, CameraFacing facing) throws CameraAccessException {
        // The Integer facing is compared with facing.getValue() after a null check. The scan stops
        // at the first match, and an empty id array returns false.
        for (String cameraId : cameraIds) {
            Integer lens = CameraUtils.getLensFacing(cameraManager, cameraId);
            if (lens != null && lens == facing.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that returns true as soon as any entry equals PixelFormat.RGBA_8888.
     */
    public static boolean containsRgbaFormat(int[] formats) {
        for (int format : formats) {
            if (format == PixelFormat.RGBA_8888) {
                return true;
            }
        }
        return false;
    }

    private static StreamConfigurationMap getStreamConfigurationMap(CameraManager manager, String id) throws CameraAccessException {
        return manager
                .getCameraCharacteristics(id)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /**
     * Names only RGBA_8888 and YUV_420_888; every other value becomes "UnknownFormat[value]".
     */
    public static String describeImageFormat(int format) {
        switch (format) {
            case PixelFormat.RGBA_8888: return "PixelFormatType.RGBA_8888";
            case ImageFormat.YUV_420_888: return "ImageFormat.YUV_420_888";
        }
        return "UnknownFormat[" + format + "]";
    }

    /**
     * A value matched in this first switch returns at once and never reaches the ImageFormat
     * switch, so PixelFormat names take precedence.
     */
    static String describePixelFormat(int format) {
        switch (format) {
            case PixelFormat.RGBA_8888: return "Pixel.RGBA_8888";
            case PixelFormat.RGBX_8888: return "Pixel.RGBX_8888";
            case PixelFormat.RGB_888: return "Pixel.RGB_888";
            case PixelFormat.RGB_565: return "Pixel.RGB_565";
            case PixelFormat.RGBA_5551: return "Pixel.RGBA_5551";
            case PixelFormat.RGBA_4444: return "Pixel.RGBA_4444";
            case PixelFormat.A_8: return "Pixel.A_8";
            case PixelFormat.L_8: return "Pixel.L_8";
            case PixelFormat.LA_88: return "Pixel.LA_88";
            case PixelFormat.RGB_332: return "Pixel.RGB_332";
        }

        switch (format) {
            case ImageFormat.DEPTH16: return "Image.DEPTH16";
            case ImageFormat.DEPTH_POINT_CLOUD: return "Image.DEPTH_POINT_CLOUD";
            case ImageFormat.FLEX_RGBA_8888: return "Image.FLEX_RGBA_8888";
            case ImageFormat.FLEX_RGB_888: return "Image.FLEX_RGB_888";
            case ImageFormat.JPEG: return "Image.JPEG";
            case ImageFormat.NV16: return "Image.NV16";
            case ImageFormat.NV21: return "Image.NV21";
            case ImageFormat.PRIVATE: return "Image.PRIVATE";
            case ImageFormat.RAW10: return "Image.RAW10";
            case ImageFormat.RAW12: return "Image.RAW12";
            case 0x1002: return "Image.RAW_DEPTH";
            case ImageFormat.RAW_PRIVATE: return "Image.RAW_PRIVATE";
            case ImageFormat.RAW_SENSOR: return "Image.RAW_SENSOR";
            case ImageFormat.YUV_420_888: return "Image.YUV_420_888";
            case ImageFormat.YUV_422_888: return "Image.YUV_422_888";
            case ImageFormat.YUV_444_888: return "Image.YUV_444_888";
            case ImageFormat.DEPTH_JPEG: return "Image.DEPTH_JPEG";
            case ImageFormat.Y8: return "Image.Y8";
            case 0x20363159: return "Image.Y16";
            case ImageFormat.YV12: return "Image.YV12";
            case ImageFormat.YUY2: return "Image.YUY2";
            case ImageFormat.HEIC: return "Image.HEIC";
        }

        // Values in neither switch are shown in hex; Integer.toHexString treats negatives as
        // unsigned, so -1 becomes "UNKNOWN[0xffffffff]".
        return "UNKNOWN[0x" + Integer.toHexString(format) + "]";
    }

    /**
     * Joins format names with ", " and no trailing separator; an empty array gives "".
     */
    private static String describePixelFormats(int[] formats) {
        final StringBuilder builder = new StringBuilder();
        String prefix = "";
        for (int format : formats) {
            builder.append(prefix).append(describePixelFormat(format));
            prefix = ", ";
        }
        return builder.toString();
    }

    static Integer getLensFacing(CameraManager manager, String id) throws CameraAccessException {
            return manager
                    .getCameraCharacteristics(id)
                    .get(CameraCharacteristics.LENS_FACING);
    }

    /**
     * Returns null when the device lists no AE target ranges; otherwise it returns Arrays.toString
     * over Range values, e.g. "[[15, 30], [30, 30]]".
     */
    static String getFpsRangesString(CameraManager manager, String id) throws CameraAccessException {
            final CameraCharacteristics characteristics = manager
                    .getCameraCharacteristics(id);

            Range<Integer>[] ranges = characteristics
                    .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            return (ranges == null) ? null : Arrays.toString(ranges);
    }

    @TargetApi(23)
    static String getInputFormatsString(CameraManager manager, String id) throws CameraAccessException {
            return describePixelFormats(getStreamConfigurationMap(manager, id).getInputFormats());
    }

    static int getMaxAeRegions(CameraManager manager, String id) throws CameraAccessException {
            Integer value = manager
                    .getCameraCharacteristics(id)
                    .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            // A missing value is reported as 0 regions.
            return (value != null) ? value : 0;
    }

    static float getMaxDigitalZoom(CameraManager manager, String id) throws CameraAccessException {
            Float value = manager
                    .getCameraCharacteristics(id)
                    .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // A missing value falls back to 1, meaning no digital zoom beyond the full field.
            return (value != null) ? value : 1F;
    }

    static int[] getOutputFormats(CameraManager manager, String id) throws CameraAccessException {
            return getStreamConfigurationMap(manager, id).getOutputFormats();
    }

    static String getOutputFormatsString(CameraManager manager, String id) throws CameraAccessException {
            return describePixelFormats(getStreamConfigurationMap(manager, id).getOutputFormats());
    }

    /**
     * Sizes usable for an ImageReader output surface, summarised by describeSizes.
     */
    static String getImageReaderSizesString(CameraManager manager, String id) throws CameraAccessException {
            return describeSizes(
                    getStreamConfigurationMap(manager, id)
                            .getOutputSizes(ImageReader.class)
            );
    }

    static String getSensorOrientationString(CameraManager manager, String id) throws CameraAccessException {
            Integer value = manager
                    .getCameraCharacteristics(id)
                    .get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Unlike the numeric getters here, a missing orientation gives null rather than a
            // default.
            return (value != null) ? value.toString() : null;
    }
}
