package com.fenriro.sdk.stubs;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the platform's MP4 writer (MediaMuxer's natives) together with the encoders
 * behind it. Robolectric's codecs pass their input through, so the audio track carries the 16-bit
 * PCM that the SDK fed to its AAC encoder, and the video track carries one sample per frame that
 * the SDK's GL output handed to the encoder (ShadowSurfaceEncoder), at its presentation time. The
 * GL output is a device whose drawing Robolectric drops, so the frames come out black; the file is
 * a real MP4 that ffmpeg writes with the frames' count and times and the encoded audio. Once
 * written, the file's tracks are known to MediaExtractor's stand-in, as on a device.
 */
@Implements(MediaMuxer.class)
public class ShadowFFmpegMuxer {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Output> OUTPUTS = new ConcurrentHashMap<>();
    private static final ThreadLocal<String> OPENING = new ThreadLocal<>();

    @RealObject
    private MediaMuxer realMuxer;

    private static final class Track {
        final Map<String, Object> format = new java.util.HashMap<>();
        final List<long[]> frames = new ArrayList<>();
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

        String mime() {
            Object mime = format.get(MediaFormat.KEY_MIME);
            return mime == null ? "" : mime.toString();
        }

        int integer(String key, int fallback) {
            Object value = format.get(key);
            return value instanceof Integer ? (Integer) value : fallback;
        }
    }

    private static final class Output {
        final String path;
        final List<Track> tracks = new ArrayList<>();

        Output(String path) {
            this.path = path;
        }
    }

    @Implementation
    protected void __constructor__(String path, int format) {
        OPENING.set(path);
        try {
            Shadow.invokeConstructor(MediaMuxer.class, realMuxer,
                    ClassParameter.from(String.class, path), ClassParameter.from(int.class, format));
        } finally {
            OPENING.remove();
        }
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        String path = OPENING.get();
        // MediaMuxer also has a constructor that takes a FileDescriptor and writes to it. This
        // stub only writes to the path given to the String constructor, and throws IOException
        // when a descriptor is given.
        if (path == null) throw new IOException("only a file path can be written here");
        long handle = NEXT.getAndIncrement();
        OUTPUTS.put(handle, new Output(path));
        return handle;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        Output output = OUTPUTS.get(handle);
        Track track = new Track();
        for (int i = 0; i < keys.length; i++) track.format.put(keys[i], values[i]);
        synchronized (output) {
            output.tracks.add(track);
            return output.tracks.size() - 1;
        }
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer buffer, int offset, int size,
                                                long presentationTimeUs, int flags) {
        Output output = OUTPUTS.get(handle);
        synchronized (output) {
            Track track = output.tracks.get(trackIndex);
            if (track.mime().startsWith("audio/")) {
                ByteBuffer data = buffer.duplicate();
                data.limit(offset + size).position(offset);
                byte[] bytes = new byte[size];
                data.get(bytes);
                track.pcm.write(bytes, 0, size);
            } else if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                track.frames.add(new long[]{presentationTimeUs});
            }
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        Output output = OUTPUTS.remove(handle);
        if (output == null) return;
        try {
            write(output);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + output.path, e);
        }
    }

    private static void write(Output output) throws IOException {
        File dir = Files.createTempDirectory("muxer").toFile();
        List<String> args = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        int input = 0;
        Track video = null;
        Track audio = null;
        for (Track track : output.tracks) {
            if (track.mime().startsWith("video/") && !track.frames.isEmpty()) video = track;
            if (track.mime().startsWith("audio/") && track.pcm.size() > 0) audio = track;
        }
        if (video != null) {
            long first = video.frames.get(0)[0];
            long last = video.frames.get(video.frames.size() - 1)[0];
            int count = video.frames.size();
            // The frames' mean rate; the last frame lasts as long as the others.
            double rate = count > 1 ? (count - 1) * 1_000_000.0 / Math.max(1, last - first) : 30.0;
            double seconds = count / rate;
            args.addAll(List.of("-f", "lavfi", "-i", "color=c=black:size=" + video.integer(MediaFormat.KEY_WIDTH, 16)
                    + "x" + video.integer(MediaFormat.KEY_HEIGHT, 16) + ":rate=" + String.format(java.util.Locale.ROOT, "%.4f", rate)
                    + ":duration=" + String.format(java.util.Locale.ROOT, "%.4f", seconds)));
            maps.addAll(List.of("-map", input++ + ":v", "-c:v",
                    MediaFormat.MIMETYPE_VIDEO_HEVC.equals(video.mime()) ? "libx265" : "libx264", "-pix_fmt", "yuv420p"));
        }
        if (audio != null) {
            File pcm = new File(dir, "audio.pcm");
            Files.write(pcm.toPath(), audio.pcm.toByteArray());
            args.addAll(List.of("-f", "s16le", "-ar", String.valueOf(audio.integer(MediaFormat.KEY_SAMPLE_RATE, 44100)),
                    "-ac", String.valueOf(audio.integer(MediaFormat.KEY_CHANNEL_COUNT, 1)), "-i", pcm.getPath()));
            maps.addAll(List.of("-map", input++ + ":a", "-c:a", "aac"));
        }
        if (input == 0) throw new IOException("no samples were written");
        File out = new File(dir, "out.mp4");
        args.addAll(maps);
        // The output format given to the constructor is ignored here, so the file is always MP4.
        // MediaMuxer also writes WebM, 3GP and the other formats it is asked for.
        args.addAll(List.of("-f", "mp4", "-y", out.getPath()));
        if (FFmpegTool.run(args.toArray(new String[0])) == null) throw new IOException("ffmpeg failed");
        Files.copy(out.toPath(), new File(output.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
