package com.fenriro.sdk.ve.flow.draft;

import com.fenriro.sdk.core.data.Draft;

import java.util.List;

/**
 * Formats a total duration of the given drafts as a string
 */
public interface DurationFormatter {

    /**
     * @param drafts List of drafts
     * @param totalDurationMs Total duration
     *
     * @return formatted string
     */
    String format(List<Draft> drafts, long totalDurationMs);

}
