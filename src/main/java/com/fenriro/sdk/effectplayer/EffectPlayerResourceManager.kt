package com.fenriro.sdk.effectplayer

import android.content.Context
import java.io.File

/**
 * The effect player's resource folder in the app's files: the base path that effect files are
 * read from, with the recognizer models under it.
 */
class EffectPlayerResourceManager(context: Context) {

    val resourcesBasePath: String = File(context.filesDir, RESOURCES_DIR_NAME).absolutePath

    val modelsDirectory: File = File(resourcesBasePath, MODELS_DIR_NAME)

    /**
     * Makes the folders; those already there are kept.
     */
    fun initialize() {
        modelsDirectory.mkdirs()
    }

    private companion object {
        const val RESOURCES_DIR_NAME = "bnb-resources"
        const val MODELS_DIR_NAME = "models"
    }
}
