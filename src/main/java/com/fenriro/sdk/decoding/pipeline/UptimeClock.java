package com.fenriro.sdk.decoding.pipeline;

import android.os.SystemClock;
import com.fenriro.sdk.core.extensions.TimeUnits;

/**
 * Process-wide clock built on SystemClock.uptimeMillis, which does not advance while the device is
 * in deep sleep.
 */
public final class UptimeClock {

    /**
     * Created eagerly when the class loads; this is the only instance because the constructor is
     * private.
     */
    public static final UptimeClock instance = new UptimeClock();

    /**
     * Private so that no second instance can be created and all timing shares one source.
     */
    private UptimeClock() {
    }

    /**
     * Microseconds of uptime. Only differences between two calls are meaningful, because uptime is
     * counted from boot rather than wall-clock time.
     */
    public final long now() {
        return TimeUnits.millisToMicros(SystemClock.uptimeMillis());
    }
}
