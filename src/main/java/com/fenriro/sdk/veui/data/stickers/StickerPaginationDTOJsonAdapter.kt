/*
 * Reads and writes StickerPaginationDTO as a JSON object with Moshi, sharing one Int adapter
 * across offset, total_count and count. fromJson collects each value in a nullable local, skips
 * unknown keys and builds the DTO after endObject. A key given as null fails immediately, and a
 * key never seen fails at construction.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StickerPaginationDTOJsonAdapter(moshi: Moshi) : JsonAdapter<StickerPaginationDTO>() {
  /**
   * Key order fixes the selectName indexes used below: offset 0, total_count 1, count 2.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("offset", "total_count", "count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "offset")

  override fun fromJson(reader: JsonReader): StickerPaginationDTO {
    var offset: Int? = null
    var totalCount: Int? = null
    var returnedCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
            reader)
        // Errors name both the Kotlin property and the JSON key, for example totalCount and
        // total_count, so a failure can be traced from either side.
        1 -> totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount",
            "total_count", reader)
        2 -> returnedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("returnedCount",
            "count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"offset":0,"count":25} reaches here with totalCount still null and throws
    // missingProperty for total_count.
    return StickerPaginationDTO(
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
        totalCount = totalCount ?: throw Util.missingProperty("totalCount", "total_count", reader),
        returnedCount = returnedCount ?: throw Util.missingProperty("returnedCount", "count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StickerPaginationDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offset")
    intAdapter.toJson(writer, value_.offset)
    // Key names match the ones read in fromJson, so output written here reads back to an equal
    // DTO.
    writer.name("total_count")
    intAdapter.toJson(writer, value_.totalCount)
    writer.name("count")
    intAdapter.toJson(writer, value_.returnedCount)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')')
  }
}
