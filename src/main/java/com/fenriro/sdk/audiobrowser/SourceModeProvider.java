/*
 * Single-method contract that supplies a SourceMode on each getMode call.
 */
package com.fenriro.sdk.audiobrowser;

public interface SourceModeProvider {
    SourceMode getMode();
}
