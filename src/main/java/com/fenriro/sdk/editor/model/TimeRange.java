/*
 * Contract for a span exposed as start and end long values.
 */
package com.fenriro.sdk.editor.model;

public interface TimeRange {

    public long getStartUs();

    public long getEndUs();
}
