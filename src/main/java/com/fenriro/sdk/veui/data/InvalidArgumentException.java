/*
 * Unchecked argument exception type with no fields or message of its own.
 */
package com.fenriro.sdk.veui.data;

public final class InvalidArgumentException extends IllegalArgumentException {}
