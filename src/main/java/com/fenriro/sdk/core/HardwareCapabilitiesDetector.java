/*
 * Sorts the device into a PerformanceClass. detect tries three tables in order, and the first hit
 * wins. These are known models matched against Build fields, chipsets matched against
 * Build.HARDWARE, and GPUs matched against the renderer name passed in. With no hit, it falls back
 * on the CPU ABI from native code and the core count, and for 32-bit ARM it may read
 * /proc/cpuinfo. All matching is a case-insensitive check that each part of a key appears as a
 * substring.
 */
package com.fenriro.sdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class HardwareCapabilitiesDetector {
    private static final String LOG_TAG = "HardwareCapDetector";
    /**
     * A model key matches as a substring of HARDWARE, BOARD, DEVICE or MODEL; a pair key needs
     * both halves in the same string.
     */
    private static final Map<String, PerformanceClass> modelPerformance = new HashMap();
    private static final Map<Pair<String, String>, PerformanceClass> chipsetPerformance = new HashMap();
    private static final Map<Pair<String, String>, PerformanceClass> gpuPerformance = new HashMap();

    /**
     * This is native, so it relies on the library loaded at the end of the static block.
     */
    private static native DeviceAbi getAbi();

    static {
        modelPerformance.put("SM-A105F", PerformanceClass.PERF_C3_MEDIUM);
        modelPerformance.put("SM-J260F", PerformanceClass.PERF_C1_LOWEST);
        modelPerformance.put("Redmi 6A", PerformanceClass.PERF_C1_LOWEST);
        modelPerformance.put("exynos7580", PerformanceClass.PERF_C0_NOT_SUPPORTED);
        modelPerformance.put("a5xelte", PerformanceClass.PERF_C0_NOT_SUPPORTED);
        modelPerformance.put("SM-A510F", PerformanceClass.PERF_C0_NOT_SUPPORTED);
        chipsetPerformance.put(new Pair("exynos", "8895"), PerformanceClass.PERF_C4_HIGH);
        chipsetPerformance.put(new Pair("exynos", "9810"), PerformanceClass.PERF_C4_HIGH);
        chipsetPerformance.put(new Pair("exynos", "9820"), PerformanceClass.PERF_C4_HIGH);
        chipsetPerformance.put(new Pair("exynos", "990"), PerformanceClass.PERF_C5_HIGHEST);
        chipsetPerformance.put(new Pair("kirin", "970"), PerformanceClass.PERF_C4_HIGH);
        chipsetPerformance.put(new Pair("kirin", "980"), PerformanceClass.PERF_C4_HIGH);
        chipsetPerformance.put(new Pair("kirin", "990"), PerformanceClass.PERF_C5_HIGHEST);
        gpuPerformance.put(new Pair("adreno", "512"), PerformanceClass.PERF_C4_HIGH);
        gpuPerformance.put(new Pair("adreno", "530"), PerformanceClass.PERF_C4_HIGH);
        gpuPerformance.put(new Pair("adreno", "540"), PerformanceClass.PERF_C4_HIGH);
        // Adds adreno 610 through 639 as high, thirty entries in all.
        for (int i = 610; i < 640; i++) {
            gpuPerformance.put(new Pair("adreno", Integer.toString(i)), PerformanceClass.PERF_C4_HIGH);
        }
        gpuPerformance.put(new Pair("adreno", "640"), PerformanceClass.PERF_C5_HIGHEST);
        gpuPerformance.put(new Pair("adreno", "650"), PerformanceClass.PERF_C5_HIGHEST);
        gpuPerformance.put(new Pair("mali", "g78"), PerformanceClass.PERF_C5_HIGHEST);
        // Loads the native library behind getAbi; if the load fails, class initialization fails.
        System.loadLibrary("native-core-sdk");
    }

    private static PerformanceClass findModelPerformance() {
        // HashMap iteration order is unspecified, so if a device matches several model keys, which
        // one is returned is not fixed.
        for (Map.Entry<String, PerformanceClass> entry : modelPerformance.entrySet()) {
            String key = entry.getKey();
            if (containsAll(Build.HARDWARE, key) || containsAll(Build.BOARD, key) || containsAll(Build.DEVICE, key) || containsAll(Build.MODEL, key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static PerformanceClass detect(String gpu_name) {
        DeviceAbi abi = getAbi();
        int cores = Runtime.getRuntime().availableProcessors();
        Log.d(LOG_TAG, "Hardware.BOARD = " + Build.BOARD);
        Log.d(LOG_TAG, "Hardware.HARDWARE = " + Build.HARDWARE);
        Log.d(LOG_TAG, "Hardware.DEVICE = " + Build.DEVICE);
        Log.d(LOG_TAG, "Hardware.MODEL = " + Build.MODEL);
        Log.d(LOG_TAG, "Hardware.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(LOG_TAG, "Hardware.BRAND = " + Build.BRAND);
        Log.d(LOG_TAG, "Hardware.ABI = " + abi.toString());
        Log.d(LOG_TAG, "Hardware.Cores = " + cores);
        Log.d(LOG_TAG, "Hardware.Renderer = " + gpu_name);
        PerformanceClass result = findModelPerformance();
        if (result != null) {
            return result;
        }
        PerformanceClass result2 = findPairPerformance(Build.HARDWARE, chipsetPerformance);
        if (result2 != null) {
            return result2;
        }
        PerformanceClass result3 = findPairPerformance(gpu_name, gpuPerformance);
        if (result3 != null) {
            return result3;
        }
        // ARMv8 gives C2 below 8 cores and C3 otherwise, so 6 cores yields PERF_C2_LOW; x86 and
        // x86_64 give C1.
        if (abi == DeviceAbi.ARM_V8) {
            if (cores < 8) {
                return PerformanceClass.PERF_C2_LOW;
            }
            return PerformanceClass.PERF_C3_MEDIUM;
        } else if (abi == DeviceAbi.X86 || abi == DeviceAbi.X86_64) {
            return PerformanceClass.PERF_C1_LOWEST;
        } else {
            // ARMv7 is C0 below 4 cores and C2 at 8 or more. With 4 to 7 cores it is C1 only when
            // /proc/cpuinfo reports a 64-bit CPU. Any other ABI is C0.
            if (abi == DeviceAbi.ARM_V7) {
                if (cores < 4) {
                    return PerformanceClass.PERF_C0_NOT_SUPPORTED;
                }
                if (cores >= 8) {
                    return PerformanceClass.PERF_C2_LOW;
                }
                if (hasArm64Cpu()) {
                    return PerformanceClass.PERF_C1_LOWEST;
                }
                return PerformanceClass.PERF_C0_NOT_SUPPORTED;
            }
            return PerformanceClass.PERF_C0_NOT_SUPPORTED;
        }
    }

    private static PerformanceClass findPairPerformance(String gpu_name, Map<Pair<String, String>, PerformanceClass> map) {
        // A null name skips the table; this parameter also receives Build.HARDWARE, not only GPU
        // names.
        if (gpu_name != null) {
            for (Map.Entry<Pair<String, String>, PerformanceClass> entry : map.entrySet()) {
                Pair<String, String> key = entry.getKey();
                // Both halves must appear, so the renderer name Adreno (TM) 630 matches adreno
                // plus 630 and yields PERF_C4_HIGH.
                if (containsAll(gpu_name, (String) key.first, (String) key.second)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static boolean containsAll(String s, String... contains) {
        // Null or empty input never matches; a non-empty string with no parts to find always
        // matches.
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // Locale.ENGLISH keeps lowercasing independent of the device locale, for example the
        // Turkish rules for the letter I.
        String s2 = s.toLowerCase(Locale.ENGLISH);
        for (String str : contains) {
            if (!s2.contains(str.toLowerCase(Locale.ENGLISH))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasArm64Cpu() {
        String line;
        try (Scanner sc = new Scanner(new File("/proc/cpuinfo"))) {
            do {
                if (sc.hasNextLine()) {
                    line = sc.nextLine().toLowerCase(Locale.ENGLISH);
                    // A line holding cpu, architecture and 8, such as CPU architecture: 8, counts
                    // as a 64-bit CPU.
                    if (line.contains("cpu") && line.contains("architecture") && line.contains("8")) {
                        return true;
                    }
                } else {
                    return false;
                }
            } while (!line.contains("processor") || !line.contains("aarch64"));
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            return false;
        }
    }
}
