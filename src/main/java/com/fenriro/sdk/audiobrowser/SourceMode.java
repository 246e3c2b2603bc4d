/*
 * Three source modes, which SourceModeProvider returns. Declaration order fixes ordinal(), so
 * REMOTE_LOCAL is 0 and LOCAL is 2.
 */
package com.fenriro.sdk.audiobrowser;

public enum SourceMode {
    REMOTE_LOCAL,
    REMOTE,
    LOCAL
}
