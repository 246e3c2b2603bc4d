/*
 * Configuration built from an AssetManager and a cache storage File.
 */
package com.fenriro.sdk.core.data

import android.content.res.AssetManager
import java.io.File

class ResourcesConfig
@JvmOverloads constructor(
    assetManager: AssetManager,
    cacheStorage: File
) {
    companion object
}
