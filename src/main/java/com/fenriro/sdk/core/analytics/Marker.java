/*
 * Declares no members, so implementing it adds only the Marker type.
 */
package com.fenriro.sdk.core.analytics;

public interface Marker {}
