/*
 * Checked exception with no message, told apart only by its type.
 */
package com.fenriro.sdk.effects.util;

public final class NetworkException extends Exception {
}
