/*
 * Fulfils the Ticker contract with empty start, update and reset bodies, so calls through it have
 * no effect.
 */
package com.fenriro.sdk.ve.flow.capture;

import com.fenriro.sdk.ar.handler.Ticker;

public final class NoOpController implements Ticker {
    /**
     * Does nothing
     */
    @Override
    public void start() {
    }

    /**
     * Does nothing
     */
    @Override
    public void update() {
    }

    /**
     * Does nothing
     */
    @Override
    public void reset() {
    }

}
