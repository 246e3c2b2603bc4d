/*
 * Reads a bundled asset either into a direct ByteBuffer held in memory or onto a file on disk,
 * closing the asset stream in both cases.
 */
package com.fenriro.sdk.core.extensions

import android.content.res.AssetManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer

fun AssetManager.readAssetToBuffer(sourcePath: String): ByteBuffer {
    return open(sourcePath).use {
        val fileData = ByteArrayOutputStream().also { byteStream ->
            it.copyTo(byteStream, 10240)
        }.toByteArray()

        ByteBuffer.allocateDirect(fileData.size).apply {
            put(fileData)
            // Rewinding resets the position to zero after put moved it to the end, so readers see
            // the whole asset from its first byte.
            rewind()
        }
    }
}

@Throws(IOException::class)
fun AssetManager.copyAssetToFile(sourcePath: String, dest: File) {
    var input: InputStream? = null
    var output: OutputStream? = null
    try {
        input = open(sourcePath)
        output = FileOutputStream(dest)
        input.copyTo(output)
    } finally {
        input?.close()
        output?.flush()
        output?.close()
    }
}
