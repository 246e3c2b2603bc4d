/*
 * Callback type whose execute returns Void, so implementations return null.
 */
package com.fenriro.sdk.effects.remote;

public interface VoidResult {
    Void execute();
}
