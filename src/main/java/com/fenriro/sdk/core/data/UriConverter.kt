/*
 * Converts a File to a file-scheme Uri, or to Uri.EMPTY when the file is null.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File

open class UriConverter {
    open fun toUri(file: File?): Uri = file
        ?.let(Uri::fromFile)
        ?: Uri.EMPTY
}
