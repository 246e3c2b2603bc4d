/*
 * Holds a texture id, two flags, a transform matrix and a size as one value. Its equality and hash
 * look at the matrix contents, so two instances built from equal arrays compare equal.
 */
package com.fenriro.sdk.core.pip

import java.util.Arrays

data class PictureInPictureDrawData(
    val textureId: Int,
    val isTextureExternal: Boolean,
    val isFlipVertical: Boolean,
    val textureMatrix: FloatArray,
    val width: Int,
    val height: Int
) {

    // Compares the texture matrix by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PictureInPictureDrawData

        if (textureId != other.textureId) return false
        if (isTextureExternal != other.isTextureExternal) return false
        if (isFlipVertical != other.isFlipVertical) return false
        if (!Arrays.equals(textureMatrix, other.textureMatrix)) return false
        if (width != other.width) return false
        return height == other.height
    }

    /**
     * The hash mirrors equals by folding each field with the usual 31 multiplier. Arrays.hashCode
     * gives equal matrices equal hashes, whereas the generated default would hash the array by
     * identity.
     */
    override fun hashCode(): Int {
        var result = textureId
        result = 31 * result + isTextureExternal.hashCode()
        result = 31 * result + isFlipVertical.hashCode()
        result = 31 * result + Arrays.hashCode(textureMatrix)
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
