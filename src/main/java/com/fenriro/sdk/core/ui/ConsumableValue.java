package com.fenriro.sdk.core.ui;

import androidx.annotation.Nullable;

/**
 * Value which can be consumed once.
 * @param <T> value
 */
public class ConsumableValue<T> {

    private final T value;
    private boolean consumed;

    /**
     * Creates consumable value.
     * @param value - the wrapped value
     */
    public ConsumableValue(T value) {
        // A null value may be wrapped. consume() then returns null on the first call too, which
        // looks the same as an already-consumed value.
        this.value = value;
    }

    /**
     * Mark consumable as consumed without returning if it was consumed or not
     */
    public final void markConsumed() {
        // After this call, consume() returns null while getValue() still returns the wrapped
        // value.
        consumed = true;
    }

    /**
     * Return the value once, not more. Next call of this method will return {@code null}.
     * @return wrapped value
     */
    @Nullable
    public final T consume() {
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return value;
        }
    }

    /**
     * Return the value without consuming it.
     * @return wrapped value
     */
    public final T getValue() {
        return value;
    }
}
