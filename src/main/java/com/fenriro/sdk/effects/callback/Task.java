/*
 * Declares a single action, taking and returning nothing, run through execute.
 */
package com.fenriro.sdk.effects.callback;

public interface Task {
    void execute();
}
