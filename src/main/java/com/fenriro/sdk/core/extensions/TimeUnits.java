/*
 * Stateless static conversions between milliseconds, microseconds, nanoseconds and seconds, plus a
 * two-decimal millisecond formatter.
 */
package com.fenriro.sdk.core.extensions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Various units of time
 */
public final class TimeUnits {

    public static long millisToMicros(long millis) {
        return millis * 1000l;
    }

    public static long microsToNanos(long mirco) {
        return mirco * 1000l;
    }

    public static long millisToNanos(long millis) {
        return millis * 1000000l;
    }

    /**
     * Integer division truncates, then the int cast keeps only the low 32 bits, so results past
     * about 24.8 days wrap.
     */
    public static int nanosToMillisInt(long nanos) {
        return (int) (nanos / 1000000l);
    }

    /**
     * Truncates, so 1999 gives 1; msToSecondsExact keeps the fraction and gives 1.999.
     */
    public static int msToSeconds(int milli) {
        return milli / 1000;
    }

    public static double msToSecondsExact(int milli) {
        return milli / 1000.0;
    }

    public static long secondsToNanos(double seconds) {
        // The cast drops any fractional nanosecond, truncating toward zero.
        return (long) (seconds * 1000000000d);
    }

    public static long secondsToMicros(double seconds) {
        return (long) (seconds * 1000000d);
    }

    public static long nanosToMicros(long nano) {
        return nano / 1000;
    }

    public static long microsToMillis(long micros) {
        return micros / 1000;
    }

    public static double microsToMillisExact(long micros) {
        return micros / 1000.0;
    }

    public static double nanosToMillisExact(long nanos) {
        return nanos / 1000000.0;
    }

    public static double nanosToSeconds(long nanos) {
        return nanos / 1000000000.0;
    }

    /**
     * Format time to {@code %.2f}
     * @param nanos time in nanoseconds
     * @return formatted string
     */
    public static String formatMillis(long nanos) {
        // Dividing by the nanoseconds in one millisecond keeps the fraction, and the English
        // locale fixes the decimal point, so 1234567 prints 1.23.
        double millis = (double) nanos / TimeUnit.MILLISECONDS.toNanos(1);
        return String.format(Locale.ENGLISH, "%.2f", millis);
    }
}
