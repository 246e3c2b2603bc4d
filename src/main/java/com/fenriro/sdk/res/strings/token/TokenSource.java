/*
 * Supplies a token synchronously as a String through one getter.
 */
package com.fenriro.sdk.res.strings.token;

public interface TokenSource {
    String getToken();
}
