/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.fenriro.sdk.effects.repository;

public final class EffectsException extends Exception {
}
