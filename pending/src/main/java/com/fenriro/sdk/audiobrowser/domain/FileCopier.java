package com.fenriro.sdk.audiobrowser.domain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileCopier {
    /**
     * Both streams reach kotlin.g0.c.a on every path, output first; a null or unopenable path
     * still sends inputStream there with the failure.
     */
    public static final long copyToFile(InputStream inputStream, String destinationFilePath) throws FileNotFoundException {
        long copiedBytes;
        try {
            // Truncates an existing file; a missing parent directory raises FileNotFoundException.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(destinationFilePath));
            try {
                copiedBytes = kotlin.g0.b.a(inputStream, fileOutputStream, 0, 2, null);
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    kotlin.g0.c.a(fileOutputStream, error);
                    throw rethrown;
                }
            }
            kotlin.g0.c.a(fileOutputStream, null);
        } catch (Throwable failure) {
            // the input stream is closed with the failure as cause before it propagates
            try {
                throw failure;
            } finally {
                kotlin.g0.c.a(inputStream, failure);
            }
        }
        kotlin.g0.c.a(inputStream, null);
        return copiedBytes;
    }
}
