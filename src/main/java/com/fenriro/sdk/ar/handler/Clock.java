/*
 * Supplies an elapsed time, as a long, through a single getter.
 */
package com.fenriro.sdk.ar.handler;

public interface Clock {
    long getElapsedTime();
}
