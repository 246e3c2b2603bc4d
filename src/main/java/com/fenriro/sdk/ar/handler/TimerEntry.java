/*
 * Immutable value pairing a duration in milliseconds with an icon resource id; equality and
 * hashing both use both fields.
 */
package com.fenriro.sdk.ar.handler;

public final class TimerEntry {
    private final long durationMs;
    private final int iconResId;

    public TimerEntry(long durationMs, int iconResId) {
        this.durationMs = durationMs;
        this.iconResId = iconResId;
    }

    public final long getDurationMs() {
        return this.durationMs;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimerEntry)) {
            return false;
        }
        TimerEntry timerEntry = (TimerEntry) other;
        return this.durationMs == timerEntry.durationMs && this.iconResId == timerEntry.iconResId;
    }

    @Override
    public int hashCode() {
        // The result is 31 times the long hash plus the int hash, so 3000 ms with icon 7 gives
        // 3000 * 31 + 7 = 93007.
        return (Long.hashCode(this.durationMs) * 31) + Integer.hashCode(this.iconResId);
    }

    @Override
    public String toString() {
        return "TimerEntry(durationMs=" + this.durationMs + ", iconResId=" + this.iconResId + ')';
    }
}
