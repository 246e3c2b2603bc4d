/*
 * JSON body of a sticker page: required items, optional pagination.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerResponse(
    val data: List<StickerGifDTO>,
    val pagination: StickerPaginationDTO?
)
