/*
 * Builds asset-relative paths by prefixing a mask effect or LUT name with its fixed asset
 * directory.
 */
package com.fenriro.sdk.assets

class EffectPaths {
    companion object {
        const val LUTS_EFFECTS_DIR = "bnb-resources/luts"
        const val MASK_EFFECTS_DIR = "bnb-resources/effects"
    }

    fun getEffectPath(effectName: String): String {
        return "$MASK_EFFECTS_DIR/$effectName"
    }

    fun getLutPath(lut: String): String {
        return "$LUTS_EFFECTS_DIR/$lut"
    }
}
