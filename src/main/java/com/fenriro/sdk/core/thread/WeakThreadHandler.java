package com.fenriro.sdk.core.thread;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Base class for Handlers that keep a weak reference to the thread owning them
 *
 * @param <WT> thread that owns this Handler
 */
public class WeakThreadHandler<WT extends BaseWorkThread> extends Handler {
    /**
     * WeakReference to the Thread owner
     */
    private WeakReference<WT> owner;

    /**
     * @param owner current thread that holds this Handler
     */
    public WeakThreadHandler(WT owner) {
        // The reference is weak, so the handler does not keep its thread alive; getOwner may
        // return null.
        this.owner = new WeakReference<>(owner);
    }

    protected static int boolToInt(final boolean value) {
        return value ? 1 : 0;
    }

    protected static long packToLong(final int arg1, final int arg2) {
        // arg1 goes to the high 32 bits, and the mask keeps a negative arg2 from sign-extending
        // over them. For example, packToLong(1, -1) is 0x1FFFFFFFF.
        return ((long) arg2 & 0xffffffffL) | (((long) arg1) << 32);
    }

    protected static boolean isPositive(final int value) {
        return value > 0;
    }

    protected static int highInt(final long i) {
        return (int) (i >> 32);
    }

    protected static int lowInt(final long i) {
        return (int) (i);
    }

    public WT getOwner() {
        return owner.get();
    }
}
