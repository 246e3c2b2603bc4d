/*
 * A checked exception type that adds no fields, constructors or behaviour.
 */
package com.fenriro.sdk.camera.domain;

public final class AlertException extends Exception {
}
