/*
 * Stickers match when both uri and isHiRes are equal.
 */
package com.fenriro.sdk.veui.domain.effects

fun ObjectEffect.StickerEffect.isSameObjectEffect(effect: ObjectEffect.StickerEffect): Boolean {
    return this.uri == effect.uri && this.isHiRes == effect.isHiRes
}
