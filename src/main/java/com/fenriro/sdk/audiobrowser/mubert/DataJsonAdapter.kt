/*
 * Converts Data to and from a JSON object that holds a "categories" array, parsing each element as
 * a Category. Unknown keys are skipped, and a null or absent "categories" throws. An empty array
 * is accepted and yields an empty list.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("RedundantVisibilityModifier")
@ExperimentalStdlibApi
public class DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("categories") 

  /**
   * The type is built with Types so that Moshi sees the element type List<Category> rather than a
   * raw List.
   */
  private val categoriesAdapter: JsonAdapter<List<Category>> = moshi.adapter<List<Category>>(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(), "categories") 

  public override fun fromJson(reader: JsonReader): Data {
    var categories: List<Category>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // categoriesAdapter consumes the nested array fully, so the reader resumes at the next
        // key.
        0 -> categories = categoriesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categories", "categories", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Data(
        categories = categories ?: throw Util.missingProperty("categories", "categories", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Data?) {
    // Input must be non-null; the message points to nullSafe for writing null as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories")
    categoriesAdapter.toJson(writer, value_.categories)

    writer.endObject()
  }

  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Data").append(')') }
}
