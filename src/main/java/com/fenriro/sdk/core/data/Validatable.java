/*
 * Anything that reports whether it is valid through isValid.
 */
package com.fenriro.sdk.core.data;

public interface Validatable {
    boolean isValid();
}
