/*
 * Shadows FFmpegThumbCollector's native methods for Robolectric: nativeSetParams copies each
 * range's fields into a list by reflection, and each thumb is one frame that the machine's ffmpeg
 * extracts as PNG at start plus index times duration over count. That frame is decoded to a Bitmap
 * and handed to the callback's onDecoded by reflection. A frame that fails still reaches the
 * callback, as null, and ends the run with false.
 */
package com.fenriro.sdk.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the FFmpeg thumbnail decoder of native-ve-sdk (the natives of
 * FFmpegThumbCollector): each thumb is a frame that the machine's ffmpeg extracts at its time on
 * the source (startOnSource + index * duration / thumbsCount), scaled to the requested height.
 * Registered in robolectric.properties.
 */
@Implements(className = "com.fenriro.sdk.ve.thumbs.FFmpegThumbCollector", isInAndroidSdk = false)
public class ShadowFFmpegThumbCollector {
    private static final String META = "com.fenriro.sdk.ve.thumbs.FFmpegThumbCollector$NativeSingleVideoRangeThumbsMeta";
    private static final String CALLBACK = "com.fenriro.sdk.ve.thumbs.FFmpegThumbCollector$NativeDecodeThumbnailCallback";

    private static final class Video {
        String uuid;
        String path;
        long startUs;
        long durationUs;
        int count;
    }

    private Object callback;
    private final List<Video> videos = new ArrayList<>();
    private int height;
    private volatile boolean interrupted;

    @Implementation
    protected long nativeInit(@ClassName(CALLBACK) Object callback) {
        this.callback = callback;
        return 1L;
    }

    @Implementation
    protected void nativeSetParams(long handle, @ClassName("[L" + META + ";") Object metas, int height) {
        videos.clear();
        this.height = height;
        try {
            for (Object meta : (Object[]) metas) {
                Video video = new Video();
                video.uuid = (String) read(meta, "uuid");
                video.path = FFmpegTool.resolvePath((String) read(meta, "path"));
                video.startUs = (Long) read(meta, "startOnSourceMicroSec");
                video.durationUs = (Long) read(meta, "durationMicroSec");
                video.count = (Integer) read(meta, "thumbsCount");
                videos.add(video);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean nativeCollectFirstFrames(long handle) {
        interrupted = false;
        for (Video video : videos) {
            if (interrupted) return false;
            if (!decode(video, 0)) return false;
        }
        return true;
    }

    /** times holds a first and a last thumb index for each video, in the order of the params. */
    @Implementation
    protected boolean nativeDecodeThumbnails(long handle, int[] times) {
        interrupted = false;
        for (int v = 0; v < videos.size() && 2 * v + 1 < times.length; v++) {
            Video video = videos.get(v);
            for (int index = times[2 * v]; index <= times[2 * v + 1] && index < video.count; index++) {
                if (interrupted) return false;
                if (!decode(video, index)) return false;
            }
        }
        return true;
    }

    @Implementation
    protected void nativeInterruptDecoder(long handle) {
        interrupted = true;
    }

    @Implementation
    protected void nativeDestroy(long handle) {
        videos.clear();
    }

    private boolean decode(Video video, int index) {
        long timeUs = video.startUs + (video.count == 0 ? 0 : index * video.durationUs / video.count);
        byte[] png = FFmpegTool.run("-ss", String.format(Locale.US, "%.6f", timeUs / 1e6), "-i", video.path,
                "-frames:v", "1", "-vf", "scale=-2:" + height, "-f", "image2pipe", "-vcodec", "png", "-");
        Bitmap bitmap = png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        try {
            Method onDecoded = Class.forName(CALLBACK, true, callback.getClass().getClassLoader())
                    .getDeclaredMethod("onDecoded", String.class, int.class, Bitmap.class);
            onDecoded.setAccessible(true);
            onDecoded.invoke(callback, video.uuid, index, bitmap);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return bitmap != null;
    }

    private static Object read(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
