/*
 * Selects between synchronous and asynchronous execution, where one mode is synchronous only by
 * default while tracking.
 */
package com.fenriro.sdk.core.params;

public enum ExecutionMode {
    SYNCHRONOUS,
    DEFAULT_SYNCHRONOUS_WHEN_TRACKING,
    ASYNCHRONOUS_INCONSISTENT,
    ASYNCHRONOUS_CONSISTENT
}
