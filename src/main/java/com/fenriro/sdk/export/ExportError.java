/*
 * Fixed set of export failure categories, each carrying the id of the string shown for it.
 */
package com.fenriro.sdk.export;

import com.fenriro.sdk.resources2.StringIds;

public enum ExportError {
    PREVIEW_ERROR(StringIds.preview_error),
    EXPORT_RESULT_ERROR(StringIds.export_result_error),
    CODEC_ERROR(StringIds.export_codec_error),
    UNKNOWN(StringIds.export_unknown_error),
    /**
     * Uses the internal_error string rather than one of the export-specific strings.
     */
    FFMPEG_ERROR(StringIds.internal_error);

    private final int messageResId;

    ExportError(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * Callers use this id to look up the message text for a category.
     */
    public final int getMessageResId() {
        return messageResId;
    }

}
