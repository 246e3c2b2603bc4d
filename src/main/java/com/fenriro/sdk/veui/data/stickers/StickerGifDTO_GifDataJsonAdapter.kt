/*
 * Reads and writes StickerGifDTO.GifData, whose only key is url. Unlike the sticker adapter,
 * nothing here is required: a missing url key leaves url null, and every other key is skipped.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StickerGifDTO_GifDataJsonAdapter(moshi: Moshi) : JsonAdapter<StickerGifDTO.GifData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "url")

  override fun fromJson(reader: JsonReader): StickerGifDTO.GifData {
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check, because the String? adapter lets a JSON null through; a repeated
        // url key keeps the last value.
        0 -> url = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StickerGifDTO.GifData(
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value_: StickerGifDTO.GifData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    // The url key is written even when url is null.
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData").append(')')
  }
}
