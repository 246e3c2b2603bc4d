/*
 * A single no-argument initialize step.
 */
package com.fenriro.sdk.core;

public interface Initializable {
    void initialize();
}
