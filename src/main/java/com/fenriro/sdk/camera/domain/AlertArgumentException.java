/*
 * An unchecked IllegalArgumentException subtype that adds no fields or constructors.
 */
package com.fenriro.sdk.camera.domain;

public final class AlertArgumentException extends IllegalArgumentException {
}
