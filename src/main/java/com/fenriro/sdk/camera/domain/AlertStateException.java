/*
 * An unchecked IllegalArgumentException subtype that adds nothing to its parent.
 */
package com.fenriro.sdk.camera.domain;

public final class AlertStateException extends IllegalArgumentException {
}
