/*
 * Declares no methods, so implementing it adds a type, nothing more.
 */
package com.fenriro.sdk.core.ui;

public interface Marker {}
