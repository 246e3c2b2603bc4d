/*
 * Helpers for files: clearing a directory's contents, writing bytes with errno failures turned
 * into false, deleting files a predicate rejects, and building a recursive text description for
 * logs.
 */
package com.fenriro.sdk.core.ui.extensions

import android.system.ErrnoException
import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import kotlin.io.deleteRecursively as deleteFileRecursively

/**
 * Deletes each child with the stdlib recursive delete, imported under another name because this
 * function shadows it; the directory itself is kept.
 */
fun File.deleteRecursively(): Boolean {
    var result = true
    val files = listFiles()
    // listFiles gives null for a non-directory or on an I/O error; both count as success.
    if (files.isNullOrEmpty()) {
        Log.d("FileEx", "Dir = $this does not have subdirectories nor files to delete")
    } else {
        // Keeps going after a failure, so one stuck file only flips the result.
        files.forEach { file ->
            if (!file.deleteFileRecursively()) {
                result = false
                Log.w("FileEx", "File $file is not deleted!")
            }
        }
    }
    return result
}

fun RandomAccessFile.writeBytesSafely(byteArray: ByteArray): Boolean =
    try {
        this.write(byteArray)
        true
    } catch (e: ErrnoException) {
        Log.e("FileExt", "Can not write to file", e)
        false
    }

inline fun Array<File>.deleteInvalidFiles(predicate: (f: File) -> Boolean): Array<File> {
    val files = asIterable()
    // Files for which the predicate returns true are deleted and left out of the result.
    val invalidFiles = files.filter { predicate(it) }
    invalidFiles.forEach {
        Log.w("FileEx", "File = ${it.describeFile()} is not valid!")
        it.delete()
    }
    return files.minus(invalidFiles).toTypedArray()
}

fun File.describeFile(): String {
    val description = StringBuilder()
    description.append("path = [$absolutePath]")
    description.append(", exists = [${exists()}]")
    if (!isDirectory) {
        description.append(", length = [${length()}]")
    }
    if (isDirectory) {
        listFiles().also {
            if (it.isNullOrEmpty()) {
                description.append(", no subdirectories")
            } else {
                it.forEach { innerFile ->
                    description.append("\n")
                    // Recurses, so a nested tree lists every file and folder on its own line.
                    description.append(innerFile.describeFile())
                }
            }
        }
    }
    return description.toString()
}
