/*
 * Reads and writes a StickerGifDTO as a JSON object with Moshi. fromJson matches each key against
 * options and hands its value to the string or images adapter, skipping unknown keys. It builds
 * the DTO only after endObject, once all three fields have been seen. toJson writes the same three
 * keys in fixed order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StickerGifDTOJsonAdapter(moshi: Moshi) : JsonAdapter<StickerGifDTO>() {
  /**
   * selectName returns the index of a matched key, so id is 0, images 1 and title 2, and the when
   * branches below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "images", "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val imagesAdapter: JsonAdapter<StickerGifDTO.Images> =
      moshi.adapter<StickerGifDTO.Images>(StickerGifDTO.Images::class.java, emptySet(), "images")

  override fun fromJson(reader: JsonReader): StickerGifDTO {
    var id: String? = null
    var images: StickerGifDTO.Images? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once via unexpectedNull; a repeated key simply overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images", "images",
            reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so {"id":"a","title":"t"} fails here with
    // missingProperty for images.
    return StickerGifDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        images = images ?: throw Util.missingProperty("images", "images", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StickerGifDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("images")
    imagesAdapter.toJson(writer, value_.images)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("StickerGifDTO").append(')')
  }
}
