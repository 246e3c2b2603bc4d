/*
 * Appends the fixed file name preview.png to a parent directory path.
 */
package com.fenriro.sdk.assets

class PreviewPaths {
    companion object

    fun getPreviewPath(parentDir: String) : String {
        return "$parentDir/preview.png"
    }
}
