/*
 * Single-method contract for anything that can be told to refresh.
 */
package com.fenriro.sdk.core.data;

public interface Refreshable {
    void refresh();
}
