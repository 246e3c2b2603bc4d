/*
 * Supplies a filter graph description as a string.
 */
package com.fenriro.sdk.core.effect;

public interface FilterGraphProvider {

	String getFilterGraph();
}
