/*
 * Reads and writes Channel as a JSON object with "channel_id" and "name". fromJson loops over the
 * keys in any order, matches them against options and skips unknown ones. Only after endObject
 * does it check that both keys were seen. toJson writes both keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("RedundantVisibilityModifier")
@ExperimentalStdlibApi
public class ChannelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Channel>() {
  /**
   * Index 0 is "channel_id" and index 1 is "name" in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name") 

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "channelId") 

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name") 

  public override fun fromJson(reader: JsonReader): Channel {
    var channelId: Int? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A malformed non-null value is left to intAdapter to reject; a JSON null is rejected
        // here.
        0 -> channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channel_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"name":"x"} reaches this point with channelId null and throws a
    // missing-property error.
    return Channel(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Channel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channel_id")
    intAdapter.toJson(writer, value_.channelId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Channel").append(')') }
}
