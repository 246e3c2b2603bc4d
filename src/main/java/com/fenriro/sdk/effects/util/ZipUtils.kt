package com.fenriro.sdk.effects.util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

private val IGNORED_ENTRIES = setOf("__MACOSX", "Ds_Store")

/**
 * Extracts next to the zip and returns the directory named after the zip without its extension,
 * e.g. "/cache/mask.zip" gives "/cache/mask". Throws NetworkException when the archive did not
 * produce that directory.
 */
@Throws(IOException::class, NetworkException::class)
fun unzip(zipFile: File): File {
    var targetLocation: String
    val buffer = ByteArray(1024)
    var zipInputStream: ZipInputStream? = null
    var zipOutputStream: FileOutputStream
    var zipEntry: ZipEntry?

    try {
        zipInputStream = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        zipEntry = zipInputStream.nextEntry

        while(zipEntry != null) {
            val entryName = zipEntry.name
            targetLocation = zipFile.parent + "/" + entryName
            val targetFile = File(targetLocation)

            // Skips metadata entries, and entries whose canonical path falls outside the zip's
            // parent directory.
            if (isIgnoredEntry(entryName) || !isInsideDirectory(targetFile, zipFile.parentFile)) {
                zipEntry = zipInputStream.nextEntry
                continue
            }

            if (zipEntry.isDirectory) {
                // A directory entry replaces any existing directory with all its contents, so no
                // files from an earlier extraction remain.
                if (targetFile.exists()) {
                    targetFile.deleteRecursively()
                }
                targetFile.mkdirs()
            } else {
                // A file entry may come without a directory entry for its parent, so the parent is
                // created here.
                ensureDirectory(targetFile.parent)

                zipOutputStream = FileOutputStream(targetLocation)

                var num: Int

                do {
                    // -1 marks the end of the current entry, not of the whole archive.
                    num = zipInputStream.read(buffer)
                    if (num == -1) {
                        break
                    }

                    zipOutputStream.write(buffer, 0, num)
                } while (true)

                zipOutputStream.close()
                zipInputStream.closeEntry()
            }

            zipEntry = zipInputStream.nextEntry
        }
    } finally {
        if (zipInputStream != null) {
            zipInputStream.close()
        }
    }

    val targetDirName = buildString {
        append(zipFile.nameWithoutExtension)
    }
    // parent is null for a bare file name, and then the zip's own path is the base.
    targetLocation = zipFile.parent ?: zipFile.path

    val targetFile = File("$targetLocation/$targetDirName")

    if(targetFile.exists()) {
        return targetFile;
    } else {
        throw NetworkException()
    }
}

private fun isIgnoredEntry(fileName: String): Boolean {
    // Names match as case-insensitive substrings, so any path containing "__MACOSX" is skipped.
    return IGNORED_ENTRIES.any { fileName.contains(it, ignoreCase = true) }
}

// Keeps entries such as "../file" from being written outside the extraction directory
private fun isInsideDirectory(file: File, directory: File?): Boolean {
    if (directory == null) {
        return true
    }
    // The trailing separator keeps a sibling such as "/data/foo2" from matching "/data/foo".
    return file.canonicalPath.startsWith(directory.canonicalPath + File.separator)
}

private fun ensureDirectory(directoryPath: String?) {
    directoryPath?.let { path ->
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }
}
