package com.fenriro.sdk.res.strings.token;

/**
 * Converts whatever a fetcher produced into the string form that TokenSource returns.
 */
public interface TokenFormatter {
    /**
     * Format the source to correct token value.
     */
    String formatToken(Object source);
}
