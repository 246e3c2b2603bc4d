package com.fenriro.sdk.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Stands in for the device's media extractor and metadata reader (MediaExtractor's and
 * MediaMetadataRetriever's natives), which read a media file's own streams. For a file on disk that
 * the run registered nothing for, the machine's ffprobe reads its streams; they are registered with
 * Robolectric's shadows (tracks without samples; the metadata that the SDK reads: mime type, video
 * size and rotation), which go on as before; a video frame is decoded at the asked time (ffmpeg). Sources that a
 * run registers stay as it registered them.
 */
public final class ShadowProbedMedia {
    private static final Map<String, String> CODECS = Map.ofEntries(Map.entry("h264", "video/avc"),
            Map.entry("hevc", "video/hevc"), Map.entry("mpeg4", "video/mp4v-es"), Map.entry("h263", "video/3gpp"),
            Map.entry("vp8", "video/x-vnd.on2.vp8"), Map.entry("vp9", "video/x-vnd.on2.vp9"), Map.entry("av1", "video/av01"),
            Map.entry("aac", "audio/mp4a-latm"), Map.entry("mp3", "audio/mpeg"), Map.entry("opus", "audio/opus"),
            Map.entry("vorbis", "audio/vorbis"), Map.entry("flac", "audio/flac"), Map.entry("pcm_s16le", "audio/raw"),
            Map.entry("amr_nb", "audio/3gpp"), Map.entry("amr_wb", "audio/amr-wb"));
    private static final Map<String, String> CONTAINERS = Map.of("mov", "video/mp4", "matroska", "video/webm",
            "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "flac", "audio/flac", "aac", "audio/aac");

    private ShadowProbedMedia() {
    }

    /** ffprobe's streams of a file in a container that a device reads, with the container's mime type; else null. */
    static JSONObject probe(String path) {
        if (path == null || !new File(path).isFile()) return null;
        try {
            Process process = new ProcessBuilder(System.getProperty("ffprobe.bin", "ffprobe"), "-v", "error",
                    "-show_entries", "stream=codec_type,codec_name,width,height,duration,sample_rate,channels"
                    + ":stream_side_data=rotation:format=format_name", "-of", "json", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            JSONObject probe = new JSONObject(new String(process.getInputStream().readAllBytes()));
            String mime = CONTAINERS.get(probe.getJSONObject("format").getString("format_name").split(",")[0]);
            if (process.waitFor() != 0 || mime == null) return null;
            boolean video = probe.toString().contains("\"codec_type\":\"video\"");
            return probe.put("mime", video ? mime : mime.replace("video/", "audio/"));
        } catch (IOException | InterruptedException | JSONException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }

    /** A file Uri's path; for other schemes (content:), a copy of what the content resolver opens for the Uri, else null. */
    static String path(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            File copy = File.createTempFile("probed", null);
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (IOException | UnsupportedOperationException e) {
            // Robolectric's resolver hands a stream that refuses to be read where no provider opens the Uri.
            return null;
        }
    }

    /** The clockwise rotation that a device reports; ffprobe's display matrix turns counter-clockwise. */
    static int rotation(JSONObject stream) {
        JSONArray sideData = stream.optJSONArray("side_data_list");
        return sideData == null ? 0 : (720 - sideData.optJSONObject(0).optInt("rotation")) % 360;
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            know(DataSource.toDataSource(context, uri, headers), path(uri));
            super.setDataSource(context, uri, headers);
        }

        @Implementation
        protected void setDataSource(String path) {
            know(DataSource.toDataSource(path), path);
            super.setDataSource(path);
        }

        /**
         * A file that the run registered nothing for and that can't be read throws the device's IOException
         * (which Robolectric's setDataSource, overridden here, does not declare).
         */
        private static void know(DataSource source, String path) {
            Map<DataSource, ?> tracks = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            JSONObject probe = tracks.containsKey(source) ? null : probe(path);
            if (probe == null && path != null && !tracks.containsKey(source)) ShadowProbedMedia.<RuntimeException>raise(new IOException("Failed to instantiate extractor."));
            JSONArray streams = probe == null ? new JSONArray() : probe.optJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.optJSONObject(i);
                String mime = CODECS.get(stream.optString("codec_name"));
                if (mime == null) continue;
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, mime);
                if (stream.has("duration")) format.setLong(MediaFormat.KEY_DURATION, Math.round(stream.optDouble("duration") * 1e6));
                if (stream.has("width")) {
                    format.setInteger(MediaFormat.KEY_WIDTH, stream.optInt("width"));
                    format.setInteger(MediaFormat.KEY_HEIGHT, stream.optInt("height"));
                    format.setInteger(MediaFormat.KEY_ROTATION, rotation(stream));
                }
                if (stream.has("sample_rate")) {
                    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, stream.optInt("sample_rate"));
                    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, stream.optInt("channels"));
                }
                ShadowMediaExtractor.addTrack(source, format, new byte[0]);
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /** The file that the frames are read from (an open descriptor through /proc). */
        private String path;

        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            path = "/proc/" + ProcessHandle.current().pid() + "/fd/" + ReflectionHelpers.getField(fd, "fd");
            super.setDataSource(fd, offset, length);
        }

        /** The frame that the run registered, else the one that ffmpeg decodes at the asked time (a negative time: the first). */
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            byte[] png = frame != null || path == null ? null : FFmpegTool.run("-ss", Math.max(timeUs, 0) + "us", "-i", path,
                    "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-");
            return png == null || png.length == 0 ? frame : BitmapFactory.decodeByteArray(png, 0, png.length);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            DataSource source = DataSource.toDataSource(context, uri);
            Map<DataSource, ?> metadata = ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "metadata");
            JSONObject probe = metadata.containsKey(source) ? null : probe(path = path(uri));
            if (probe != null) {
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, probe.optString("mime"));
                JSONArray streams = probe.optJSONArray("streams");
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject stream = streams.optJSONObject(i);
                    if (!stream.has("width") || !CODECS.containsKey(stream.optString("codec_name"))) continue;
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, stream.optString("width"));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, stream.optString("height"));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation(stream)));
                    break;
                }
            }
            super.setDataSource(context, uri);
        }
    }
}
