/*
 * Reads and writes Category as a JSON object whose four keys map to the constructor parameters.
 * fromJson stores each key in a nullable local, so the keys may arrive in any order. It skips
 * unknown keys and builds the Category only once the object closes, throwing if any key was absent
 * or held null. toJson writes the four keys in a fixed order. It hands each value to an adapter
 * taken from the Moshi instance at construction.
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
public class CategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Category>() {
  /**
   * The order here fixes the selectName indices 0 to 3 used in fromJson. Reordering it without
   * updating the when branches would assign values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "name", "playlist", "groups") 

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "categoryId") 

  /**
   * One string adapter serves both name and playlist.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name") 

  /**
   * Each list element is handled by whatever adapter Moshi resolves for Group.
   */
  private val groupsAdapter: JsonAdapter<List<Group>> = moshi.adapter<List<Group>>(Types.newParameterizedType(List::class.java, Group::class.java), emptySet(), "groups") 

  public override fun fromJson(reader: JsonReader): Category {
    var categoryId: Int? = null
    var name: String? = null
    var playlist: String? = null
    var groups: List<Group>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> categoryId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId", "category_id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> playlist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlist", "playlist", reader)
        3 -> groups = groupsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groups", "groups", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws here, naming both the Kotlin property and the JSON key. For example, an
    // object lacking "groups" fails even when the other three keys are present.
    return Category(
        categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
        groups = groups ?: throw Util.missingProperty("groups", "groups", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Category?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category_id")
    intAdapter.toJson(writer, value_.categoryId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("playlist")
    stringAdapter.toJson(writer, value_.playlist)
    writer.name("groups")
    groupsAdapter.toJson(writer, value_.groups)
    writer.endObject()
  }

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Category").append(')') }
}
