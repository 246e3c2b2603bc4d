/*
 * Converts Group to and from a JSON object with the keys "name", "group_id" and "channels"; the
 * JSON key group_id maps to the property groupId. fromJson accepts the keys in any order and skips
 * unknown ones. It throws unexpectedNull when any key holds an explicit null. After the object
 * closes, it throws missingProperty for any key that never appeared. The channel list is handled
 * by a List<Channel> adapter built with Types.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GroupJsonAdapter(moshi: Moshi) : JsonAdapter<Group>() {
    private val options = JsonReader.Options.of("name", "group_id", "channels")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    /**
     * Uses the primitive int type, so nulls never reach a Group; the explicit unexpectedNull check
     * below rejects them.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "groupId")
    private val channelListAdapter = moshi.adapter<List<Channel>>(
        Types.newParameterizedType(
            List::class.java,
            Channel::class.java
        ), emptySet(), "channels"
    )

    override fun fromJson(reader: JsonReader): Group {
        reader.beginObject()
        var name: String? = null
        // Nullable holders distinguish a key not yet seen from a value that has been read.
        var groupId: Int? = null
        var channels: List<Channel>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader
                    )
                // The error names both the property groupId and the JSON key group_id, so either
                // can be traced.
                1 -> groupId =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "groupId",
                        "group_id",
                        reader
                    )
                2 -> channels =
                    channelListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "channels",
                        "channels",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in argument order, so if both name and channels are absent
        // the error reports "name".
        return Group(
            name ?: throw Util.missingProperty("name", "name", reader),
            groupId ?: throw Util.missingProperty(
                "groupId",
                "group_id",
                reader
            ),
            channels ?: throw Util.missingProperty("channels", "channels", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Group?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        // Keys are written in the fixed order name, group_id, channels, whatever order they were
        // read in.
        writer.name("group_id")
        intAdapter.toJson(writer, value_.groupId)
        writer.name("channels")
        channelListAdapter.toJson(writer, value_.channels)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Group)"
}
