package com.fenriro.sdk.file.copy

import android.net.Uri
import java.io.File

/**
 * Class to copy from one {@link Uri} to another
 */
object UriFileCopier {

    /**
     * Copies the file at the decoded path of [sourceUri] to [destFile], overwriting it,
     * and returns the Uri of [destFile], or [Uri.EMPTY] if [sourceUri] has no path
     */
    fun copyToFile(sourceUri: Uri, destFile: File): Uri {
        return sourceUri.path?.let { sourcePath ->
            val sourceFile = File(sourcePath)
            // Overwrites any existing destFile. Throws if the source file is missing, so no Uri is
            // returned in that case.
            sourceFile.copyTo(destFile, true)

            return@let destFile.let { resultFile ->
                Uri.fromFile(resultFile)
            } ?: Uri.EMPTY
        } ?: Uri.EMPTY
    }
}
