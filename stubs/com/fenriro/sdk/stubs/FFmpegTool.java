package com.fenriro.sdk.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the FFmpeg libraries inside native-ve-sdk: runs the machine's ffmpeg and ffprobe
 * (found on PATH; the system properties ffmpeg.bin and ffprobe.bin name others) as processes for
 * the natives' stand-ins.
 */
public final class FFmpegTool {
    private FFmpegTool() {
    }

    /**
     * The natives get "saf:&lt;fd&gt;/&lt;name&gt;" from FFmpegHelper: the fd is open in this process, so
     * ffmpeg reads it through /proc/&lt;pid&gt;/fd.
     */
    public static String resolvePath(String path) {
        if (path.startsWith("saf:") && path.indexOf('/') > 4) {
            return "/proc/" + ProcessHandle.current().pid() + "/fd/" + path.substring(4, path.indexOf('/'));
        }
        return path;
    }

    /** Starts ffmpeg with the given arguments; stdout carries the output, stderr is discarded. */
    public static Process start(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("ffmpeg.bin", "ffmpeg"));
        cmd.addAll(Arrays.asList("-nostdin", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    /** Runs ffmpeg to the end and returns what it wrote to stdout, or null when it failed. */
    public static byte[] run(String... args) {
        try {
            Process process = start(args);
            byte[] out;
            try (InputStream in = process.getInputStream()) {
                out = in.readAllBytes();
            }
            return process.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** Runs ffprobe with the given arguments and returns what it wrote to stdout, or null when it failed. */
    private static String ffprobe(String... args) {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("ffprobe.bin", "ffprobe"));
        cmd.addAll(Arrays.asList("-v", "error"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out;
            try (InputStream in = process.getInputStream()) {
                out = new String(in.readAllBytes());
            }
            return process.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** ffprobe's key=value entries of the first stream of the given type ("a" or "v"). */
    public static Map<String, String> probe(String path, String streamType, String entries) {
        String out = ffprobe("-select_streams", streamType + ":0", "-show_entries", "stream=" + entries,
                "-of", "default=noprint_wrappers=1", path);
        if (out == null) return null;
        Map<String, String> values = new HashMap<>();
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return values.isEmpty() ? null : values;
    }

    /** The times (µs) of the first video stream's key frames, in the file's order; none when ffprobe fails. */
    public static List<Long> keyFramesUs(String path) {
        List<Long> times = new ArrayList<>();
        String out = ffprobe("-select_streams", "v:0", "-show_entries", "packet=pts_time,flags", "-of", "csv=p=0", path);
        if (out == null) return times;
        for (String line : out.split("\n")) {
            String[] fields = line.split(",");
            if (fields.length > 1 && fields[1].startsWith("K") && !"N/A".equals(fields[0])) {
                times.add(Math.round(Double.parseDouble(fields[0]) * 1_000_000));
            }
        }
        return times;
    }

    /** Channel count and sample rate of the first audio stream, or null when there is none. */
    public static int[] probeAudio(String path) {
        Map<String, String> values = probe(path, "a", "sample_rate,channels");
        if (values == null || !values.containsKey("channels")) return null;
        return new int[]{Integer.parseInt(values.get("channels")), Integer.parseInt(values.get("sample_rate"))};
    }
}
