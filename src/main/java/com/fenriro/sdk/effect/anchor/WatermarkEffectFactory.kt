/*
 * Creates an anchored overlay effect from the provider's bitmap, returning null when the provider
 * yields none.
 */
package com.fenriro.sdk.effect.anchor

internal class WatermarkEffectFactory(
    private val watermarkProvider: BitmapProvider
) : AnchorResolver {
    override fun resolve(alignment: AnchorPosition): WatermarkEffect? {
        val bitmap = watermarkProvider.bitmap
        return bitmap?.let { WatermarkEffect(it, alignment) }
    }
}
