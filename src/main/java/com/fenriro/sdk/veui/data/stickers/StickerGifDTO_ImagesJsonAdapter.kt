/*
 * Reads and writes StickerGifDTO.Images, mapping the JSON keys fixed_height_small and original
 * onto preview and original. A single GifData adapter serves both fields. Each field stays null
 * when its key is absent, so an empty object {} yields Images(null, null), and unknown keys are
 * skipped.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StickerGifDTO_ImagesJsonAdapter(moshi: Moshi) : JsonAdapter<StickerGifDTO.Images>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fixed_height_small", "original")

  /**
   * It is typed as nullable so fromJson's result can be stored without a null check; the same
   * adapter is reused for both keys.
   */
  private val gifDataAdapter: JsonAdapter<StickerGifDTO.GifData?> =
      moshi.adapter<StickerGifDTO.GifData?>(StickerGifDTO.GifData::class.java, emptySet(),
      "preview")

  override fun fromJson(reader: JsonReader): StickerGifDTO.Images {
    var preview: StickerGifDTO.GifData? = null
    var original: StickerGifDTO.GifData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> preview = gifDataAdapter.fromJson(reader)
        1 -> original = gifDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StickerGifDTO.Images(
        preview = preview,
        original = original
    )
  }

  override fun toJson(writer: JsonWriter, value_: StickerGifDTO.Images?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fixed_height_small")
    // Both keys are always written, and a null preview or original is passed to gifDataAdapter as
    // it is.
    gifDataAdapter.toJson(writer, value_.preview)
    writer.name("original")
    gifDataAdapter.toJson(writer, value_.original)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("StickerGifDTO.Images").append(')')
  }
}
