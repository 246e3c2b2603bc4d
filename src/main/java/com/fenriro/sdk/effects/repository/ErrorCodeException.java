/*
 * Checked exception whose message is the error code in decimal, so 7 gives "7".
 */
package com.fenriro.sdk.effects.repository;

public final class ErrorCodeException extends Exception {
    public ErrorCodeException(int errorCode) {
        super(String.valueOf(errorCode));
    }
}
