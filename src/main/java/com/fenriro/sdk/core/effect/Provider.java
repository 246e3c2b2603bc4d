/*
 * Generic supplier that returns a value of type T on demand.
 */
package com.fenriro.sdk.core.effect;

public interface Provider<T> {

	T provide();
}
