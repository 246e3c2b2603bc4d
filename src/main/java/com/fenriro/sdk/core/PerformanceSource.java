/*
 * Supplies a PerformanceClass through one getter.
 */
package com.fenriro.sdk.core;

public interface PerformanceSource {
    PerformanceClass getPerformanceClass();
}
