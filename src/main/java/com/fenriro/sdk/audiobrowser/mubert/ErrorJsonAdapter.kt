/*
 * Converts Error to and from a JSON object with "code" and "text". fromJson accepts the keys in
 * any order, ignores unknown ones, and throws if either is null or missing. toJson writes code
 * before text.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("RedundantVisibilityModifier")
@ExperimentalStdlibApi
public class ErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Error>() {
  /**
   * The positions here give selectName results 0 for "code" and 1 for "text".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "text") 

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "code") 

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "text") 

  public override fun fromJson(reader: JsonReader): Error {
    var code: Int? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "code" appears twice, the later value overwrites the earlier one.
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        // A JSON null for "text" throws right away, before any later keys are read.
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so an object missing both keys reports "code" first.
    return Error(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Error?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }

  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Error").append(')') }
}
