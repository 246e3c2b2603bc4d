/*
 * An Initializable whose initialize method has an empty body.
 */
package com.fenriro.sdk.core;

public final class DefaultInitializer implements Initializable {
    @Override
    public void initialize() {
    }
}
