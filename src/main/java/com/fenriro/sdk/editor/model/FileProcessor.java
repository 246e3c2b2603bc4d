/*
 * Contract that merges a main and an overlaying file, returning a File.
 */
package com.fenriro.sdk.editor.model;

import java.io.File;

public interface FileProcessor {
    File mergeFiles(File mainFile, File overlayingFile, double overlayingCoefficient);
}
