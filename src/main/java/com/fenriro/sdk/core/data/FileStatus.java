/*
 * Outcome that FileChecker.check returns for a Uri.
 */
package com.fenriro.sdk.core.data;

public enum FileStatus {

    VALID_FILE, BROKEN_FILE, UNSUPPORTED_FORMAT

}
