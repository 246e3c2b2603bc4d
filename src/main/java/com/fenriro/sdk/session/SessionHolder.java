/*
 * A final class with an empty body; it has no fields or methods.
 */
package com.fenriro.sdk.session;

public final class SessionHolder {
}
