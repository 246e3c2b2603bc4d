/*
 * A checked Exception subtype with no fields or constructors of its own.
 */
package com.fenriro.sdk.camera.domain;

public final class AlertLoadException extends Exception {
}
