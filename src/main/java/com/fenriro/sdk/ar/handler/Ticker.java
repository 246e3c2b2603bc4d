/*
 * Declares reset, start and update steps for something driven repeatedly.
 */
package com.fenriro.sdk.ar.handler;

public interface Ticker {
    void reset();

    void start();

    void update();
}
