/*
 * Classifies a throwable into an ExportError by testing its runtime type in a fixed order, so the
 * first matching test decides the category.
 */
package com.fenriro.sdk.export;

import android.media.MediaCodec;

import com.fenriro.sdk.decode.FFmpegException;

import java.io.IOException;

public final class ExportErrorMapper implements ErrorMapper {

    @Override
    public ExportError map(Throwable e) {
        // Tested first, so a codec exception always maps to CODEC_ERROR.
        if (e instanceof MediaCodec.CodecException) return ExportError.CODEC_ERROR;
        // Security, uninitialized-property, missing-file, file-system and any other I/O failure
        // all map to the export-result category.
        if (e instanceof SecurityException || e instanceof kotlin.UninitializedPropertyAccessException || e instanceof kotlin.io.NoSuchFileException || e instanceof kotlin.io.FileSystemException || e instanceof IOException)
            return ExportError.EXPORT_RESULT_ERROR;
        // A null throwable fails every instanceof test and falls through to UNKNOWN.
        if (e instanceof FFmpegException)
            return ExportError.FFMPEG_ERROR;
        else return ExportError.UNKNOWN;

    }
}
