/*
 * Copies an input stream into a file and returns how many bytes were written. Both streams are
 * closed on success and on failure, and the caller's input stream is consumed and closed. A
 * failure while closing is attached to the original error as its cause rather than replacing it.
 */
package com.fenriro.sdk.audiobrowser.domain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileCopier {
    /**
     * Throws FileNotFoundException when the destination cannot be opened, and the input stream is
     * still closed in that case. The copy uses an 8192-byte buffer.
     */
    public static final long copyToFile(InputStream inputStream, String destinationFilePath) throws FileNotFoundException {
        long copiedBytes;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(destinationFilePath));
            try {
                copiedBytes = kotlin.io.ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, error);
                    throw rethrown;
                }
            }
            // The output stream is closed before the input stream, so the file is finished before
            // the source is released.
            kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Throwable failure) {
            // the input stream is closed with the failure as cause before it propagates
            try {
                throw failure;
            } finally {
                kotlin.io.CloseableKt.closeFinally(inputStream, failure);
            }
        }
        kotlin.io.CloseableKt.closeFinally(inputStream, null);
        return copiedBytes;
    }
}
