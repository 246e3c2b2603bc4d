package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.data.StorageProvider
import java.io.File

/**
 * The [StorageProvider] of the editor: the directory is the one of the given [EditorStorage].
 */
class EditorStorageProvider(private val editorStorage: EditorStorage) : StorageProvider {
    override fun getCacheDirectory(): File = editorStorage.getCacheDirectory()
}
