/*
 * Checks a Uri against a minimum duration, returning a FileValidationResult.
 */
package com.fenriro.sdk.core.data;

import android.net.Uri;

public interface UriValidator {
    FileValidationResult validate(Uri uri, long minDuration);
}
