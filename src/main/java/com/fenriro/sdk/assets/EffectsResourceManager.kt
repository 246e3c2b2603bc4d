/*
 * Copies effect and LUT assets out of the APK asset tree into app storage so they can be read as
 * ordinary files. The constructor creates the effects, luts and previews directories under
 * storageDir. prepareEffect then walks an asset path recursively, mirroring subdirectories and
 * copying each file. Whether an asset path is a directory or a file is decided by whether it lists
 * any children, using isAssetDirNonEmpty.
 */
package com.fenriro.sdk.assets

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.assets.ArResourceUtils.isAssetDirNonEmpty
import java.io.File
import java.io.IOException

class EffectsResourceManager(
    private val assetManager: AssetManager,
    storageDir: File
) {
    companion object {
        private const val EFFECTS_DIR_NAME = "effects"
        private const val LUTS_DIR_NAME = "luts"
        private const val PREVIEW_DIR_NAME = "previews"
    }

    val effectsDir: File
    val lutsDir: File
    init {
        val effectsDir = File(storageDir.path + "/" + EFFECTS_DIR_NAME)
        if (!effectsDir.exists()) {
            effectsDir.mkdirs()
        }
        this.effectsDir = effectsDir

        val previewDir = File(storageDir.path + "/" + PREVIEW_DIR_NAME)
        if (!previewDir.exists()) {
            previewDir.mkdirs()
        }

        this.lutsDir = File(storageDir.path + "/" + LUTS_DIR_NAME).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Recurses depth-first. For each child name it builds the encoded asset path sourcePath/name.
     * A child that lists entries becomes a directory under destParentDir and is walked in turn;
     * any other child is copied to destParentDir/name.
     */
    private fun copyAssetDir(destParentDir: File, sourcePath: String) {
        if (isAssetDirNonEmpty(assetManager, sourcePath)) {
            assetManager.list(sourcePath)?.forEach { name: String ->
                Uri.parse(sourcePath)
                    .buildUpon()
                    .appendEncodedPath(name)
                    .build()
                    .path
                    ?.let { src: String ->
                        val dropTo = File(destParentDir, name)
                        if (isAssetDirNonEmpty(assetManager, src)) {
                            dropTo.mkdirs()
                            copyAssetDir(dropTo, src)
                        } else {
                            copyAssetFile(src, dropTo)
                        }
                    } ?: throw IllegalStateException("Source path cannot be null!")
            }
        } else {
            // Here destParentDir is the target file itself, not a parent. This is the path a LUT
            // takes, since each LUT is a single asset copied to lutsDir plus its name.
            copyAssetFile(sourcePath, destParentDir)
        }
    }

    /**
     * Opens the asset and streams it into dropTo, replacing any existing content, and use closes
     * both streams. An IOException is only logged, so it does not propagate to prepareEffect or
     * its callers.
     */
    private fun copyAssetFile(source: String, dropTo: File) {
        try {
            assetManager.open(source).use { inputStream ->
                dropTo.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: IOException) {
            Log.w("EffectsResourceManager", "Could not copy file $source")
        }
    }

    fun prepareEffect(effectUri: Uri, assetEffectsPath: String) {
        val time = System.currentTimeMillis()
        // The Uri string is used directly as a file path, so callers pass a Uri built from an
        // absolute path with no scheme.
        copyAssetDir(File(effectUri.toString()), assetEffectsPath)
        Log.d("EffectsResourceManager", "$assetEffectsPath: to prepare effect = ${System.currentTimeMillis() - time}}")
    }
}
