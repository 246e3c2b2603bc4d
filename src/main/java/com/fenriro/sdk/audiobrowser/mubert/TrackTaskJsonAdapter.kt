/*
 * Converts TrackTask to and from JSON, sharing one String adapter for the three text fields and
 * one Int adapter for the status code. fromJson stores each known key in a nullable local and
 * skips unknown keys. It builds TrackTask only after the object closes, so key order does not
 * matter. An explicit JSON null fails at once with unexpectedNull, while a key that never appears
 * fails after reading with missingProperty. toJson writes all four keys in fixed order and rejects
 * a null value.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

internal class TrackTaskJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackTask>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "task_id", "task_status_code", "task_status_text",
        "download_link"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "taskId"
    )

    /**
     * The primitive int class asks Moshi for its built-in int adapter; the last argument only
     * names the field in error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(), "statusCode"
    )

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TrackTask").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackTask {
        var taskId: String? = null
        var statusCode: Int? = null
        var statusName: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For example, {"task_id":null} stops here with unexpectedNull naming taskId and
                // task_id.
                0 -> taskId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("taskId", "task_id", reader)
                1 -> statusCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "task_status_code", reader)
                2 -> statusName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "statusName", "task_status_text", reader
                    )
                3 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "url", "download_link", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object without download_link still reads the other three keys, then
        // fails here with missingProperty for url.
        return TrackTask(
            taskId = taskId ?: throw Util.missingProperty("taskId", "task_id", reader),
            statusCode = statusCode ?: throw Util.missingProperty(
                "statusCode", "task_status_code", reader
            ),
            statusName = statusName ?: throw Util.missingProperty("statusName", "task_status_text", reader),
            url = url ?: throw Util.missingProperty("url", "download_link", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackTask?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("task_id")
        stringAdapter.toJson(writer, value_.taskId)
        writer.name("task_status_code")
        intAdapter.toJson(writer, value_.statusCode)
        writer.name("task_status_text")
        stringAdapter.toJson(writer, value_.statusName)
        writer.name("download_link")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
