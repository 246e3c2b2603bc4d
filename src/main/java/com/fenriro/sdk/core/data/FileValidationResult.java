/*
 * Outcomes that UriValidator.validate returns for a Uri and minimum duration.
 */
package com.fenriro.sdk.core.data;

public enum FileValidationResult {
    BROKEN_FILE,
    WRONG_PATH,
    NETWORK_URL,
    UNSUPPORTED_FORMAT,
    MIN_DURATION,
    ACCEPTABLE;
}
