/*
 * Three trimmer modes; ImportCallback.onImport receives one with the Uris.
 */
package com.fenriro.sdk.core.media;

public enum TrimmerMode {

    NORMAL,
    FEATURE_BACKGROUND,
    ADD_TO_TRIMMER;

}
