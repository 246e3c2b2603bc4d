/*
 * Sets up Face AR: loading the class loads the native library, construction registers the context,
 * and initialize() starts the recognizer.
 */
package com.fenriro.sdk.effectplayer

import android.content.Context
import com.fenriro.sdk.core.Initializable
import com.fenriro.sdk.recognizer.UtilityManagerInitializer
import com.fenriro.sdk.utils.ContextProvider

class FaceArEngine(
    private val context: Context,
    private val resourceManager: EffectPlayerResourceManager,
    private val faceArToken: String
) : Initializable {

    init {
        ContextProvider.setContext(context)
    }

    override fun initialize() {
        // Resources are initialized first; then their models directory path and the token are
        // handed to the recognizer.
        resourceManager.initialize()
        UtilityManagerInitializer.initialize(
            arrayListOf(resourceManager.modelsDirectory.absolutePath),
            faceArToken
        )
    }

    companion object {
        init {
            System.loadLibrary("fenriro")
        }
    }
}
