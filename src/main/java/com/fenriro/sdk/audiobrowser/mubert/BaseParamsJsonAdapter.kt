/*
 * Converts BaseParams to and from a JSON object with one "pat" string field. It reads fields in
 * any order, skips unknown names, and rejects a null or missing value.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("RedundantVisibilityModifier")
@ExperimentalStdlibApi
public class BaseParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BaseParams>() {
  /**
   * selectName returns index 0 for "pat" and -1 for any name not in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pat") 

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "mubertApiKey") 

  public override fun fromJson(reader: JsonReader): BaseParams {
    var mubertApiKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "pat" fails at once rather than leaving the field unset.
        0 -> mubertApiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mubertApiKey", "pat", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is only detected after the whole object is consumed. If "pat" appears twice,
    // the last value is kept.
    return BaseParams(
        mubertApiKey = mubertApiKey ?: throw Util.missingProperty("mubertApiKey", "pat", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BaseParams?) {
    // Writing null is refused; the message points callers to nullSafe for nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pat")
    stringAdapter.toJson(writer, value_.mubertApiKey)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BaseParams").append(')') }
}
