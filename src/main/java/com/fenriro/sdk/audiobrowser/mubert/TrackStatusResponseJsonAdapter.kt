/*
 * Reads and writes TrackStatusResponse JSON with Moshi, handing the "data" and "error" values to
 * adapters looked up from the given Moshi instance. Reading matches key names against a fixed
 * options list, skips unknown keys, and leaves absent fields null. Writing emits both names in
 * fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

internal class TrackStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusResponse>() {
    /**
     * The index order here matches the branches in fromJson: 0 is data and 1 is error.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> =
        moshi.adapter(RequestTrackData::class.java, emptySet(), "data")

    private val nullableErrorAdapter: JsonAdapter<Error?> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TrackStatusResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusResponse {
        // Both start null, so a missing or null key gives a null field rather than an error.
        var data: RequestTrackData? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Drops the whole value of an unknown key, so {"meta":{"a":1},"data":...}
                    // still parses.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackStatusResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackStatusResponse?) {
        // Null values are rejected here; callers that need nulls wrap the adapter in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableRequestTrackDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
