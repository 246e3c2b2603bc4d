/*
 * Serializes RequestTrackData as a JSON object whose only key, "tasks", holds an array that a
 * List<TrackTask> adapter from Moshi reads and writes. fromJson skips any other key. It throws
 * unexpectedNull when "tasks" is null and missingProperty when it is absent. An empty array is
 * accepted and gives an empty list. toJson rejects a null value and writes the list under "tasks".
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestTrackDataJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackData>() {
    private val options = JsonReader.Options.of("tasks")
    private val taskListAdapter = moshi.adapter<List<TrackTask>>(
        Types.newParameterizedType(
            List::class.java,
            TrackTask::class.java
        ), emptySet(), "tasks"
    )

    override fun fromJson(reader: JsonReader): RequestTrackData {
        reader.beginObject()
        var tasks: List<TrackTask>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "tasks" appears more than once, the last array read replaces the earlier
                // ones.
                0 -> tasks =
                    taskListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tasks",
                        "tasks",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The absence check comes after endObject, so a missing key is reported only after the
        // whole object has been consumed.
        return RequestTrackData(
            tasks ?: throw Util.missingProperty("tasks", "tasks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tasks")
        taskListAdapter.toJson(writer, value_.tasks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RequestTrackData)"
}
