/*
 * Reads StickerResponse from JSON by matching the data and pagination names, skipping unknown
 * ones, and rejecting a body whose data is missing or null; writing emits both fields in that
 * order. The two nested adapters come from the supplied Moshi and are looked up once, at
 * construction.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [StickerResponse].
 */
internal class StickerResponseJsonAdapter(
    moshi: Moshi
): JsonAdapter<StickerResponse>() {

    /**
     * selectName returns 0 for data, 1 for pagination and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

    override fun fromJson(reader: JsonReader): StickerResponse? {
        reader.beginObject()
        var stickerGif: List<StickerGifDTO>? = null
        var stickerPagination: StickerPaginationDTO? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> stickerGif = adapterStickerGif.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                // Pagination may be null or absent; it stays null in the result.
                1 -> stickerPagination = adapterOfStickerPagination.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                else -> Unit
            }
        }
        reader.endObject()

        val checkStickerGif = stickerGif
        // Catches the case where data never appeared; an explicit null was already rejected above.
        if (checkStickerGif == null) {
            throw Util.missingProperty("data_", "data", reader)
        }

        return StickerResponse(checkStickerGif, stickerPagination)
    }

    override fun toJson(writer: JsonWriter, stickerResponse: StickerResponse?) {
        if (stickerResponse == null) {
            // Only a non-null response is written; wrap the adapter with nullSafe to allow null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        adapterStickerGif.toJson(writer, stickerResponse.data)
        writer.name("pagination")
        adapterOfStickerPagination.toJson(writer, stickerResponse.pagination)
        writer.endObject()
    }

    private val adapterStickerGif: JsonAdapter<List<StickerGifDTO>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            StickerGifDTO::class.java
        ),
        emptySet(),
        "data"
    )

    private val adapterOfStickerPagination: JsonAdapter<StickerPaginationDTO> = moshi.adapter(
        StickerPaginationDTO::class.java,
        emptySet(),
        "pagination"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(${StickerResponse::class.java.simpleName})"
    }

}
