/*
 * Checked exception whose message is the given response code in decimal.
 */
package com.fenriro.sdk.effects.repository;

public final class ResponseCodeException extends Exception {
    public ResponseCodeException(int responseCode) {
        super(String.valueOf(responseCode));
    }
}
