/*
 * Contract for blocking waits sized by a Rational interval and a frame count, plus a reset.
 */
package com.fenriro.sdk.decoding.pipeline;

import com.fenriro.sdk.core.media.Rational;

public interface Ticker {

    void await(Rational interval, int framesNumber) throws InterruptedException;

    void reset();
}
