/*
 * Single-method contract for objects that free their resources through release.
 */
package com.fenriro.sdk.core.media2;

public interface Releasable {
    void release();
}
