/*
 * Destroys an object by reflectively invoking its public _djinni_private_destroy method, and
 * returns null for every input.
 */
package com.fenriro.sdk;

import androidx.annotation.Keep;

@Keep
public final class Recycler {
    private Recycler() {}

    public static <T> T recycle(T object) {
        if (object == null) return null;
        try {
            // Any lookup or invocation failure, including an exception thrown by the destroy
            // method itself, is rethrown as IllegalArgumentException.
            object.getClass().getMethod("_djinni_private_destroy").invoke(object);
        } catch (Exception ex) {
            throw new IllegalArgumentException(object.getClass().getName() + " isn't releasable Fenriro SDK class", ex);
        }
        return null;
    }
}
