/*
 * Given a context, points the native file utilities at it and at the resource base path of a
 * resource manager built from that same context.
 */
package com.fenriro.sdk.effectplayer

import android.content.Context
import com.fenriro.sdk.core.ContextInitializer
import com.fenriro.utils.FileUtilsNN

class FileUtilsInitializer : ContextInitializer {
    override fun attachContext(context: Context) {
        val resourceManager = EffectPlayerConverter.createResourceManager(context)
        FileUtilsNN.setContext(context)
        FileUtilsNN.setResourcesBasePath(resourceManager.resourcesBasePath)
    }
}
