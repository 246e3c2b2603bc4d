/*
 * Generic supplier that returns a value of type T on request.
 */
package com.fenriro.sdk.core;

public interface ValueProvider<T> {
    T getValue();
}
