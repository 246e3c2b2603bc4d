/*
 * Maps a Uri to a FileStatus: valid, broken or unsupported format.
 */
package com.fenriro.sdk.core.data;

import android.net.Uri;

public interface FileChecker {

    FileStatus check(Uri uri);

}
