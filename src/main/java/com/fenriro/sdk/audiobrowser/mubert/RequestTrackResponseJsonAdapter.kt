/*
 * Reads and writes RequestTrackResponse as a JSON object with optional "data" and "error" members,
 * each handled by the adapter Moshi supplies for its type. Unlike the request adapters, it has no
 * required keys and no unexpectedNull checks, so the empty object {} yields a response with both
 * fields null. Unknown keys are skipped, name and value together.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RequestTrackResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestTrackResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val requestTrackDataAdapter: JsonAdapter<RequestTrackData?> =
        moshi.adapter(RequestTrackData::class.java, emptySet(), "data")

    private val errorAdapter: JsonAdapter<Error?> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): RequestTrackResponse {
        reader.beginObject()
        var data: RequestTrackData? = null
        var error: Error? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the last value read is kept.
                0 -> data = requestTrackDataAdapter.fromJson(reader)
                1 -> error = errorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return RequestTrackResponse(data = data, error = error)
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both names are written for every value, and null fields are passed to the member
        // adapters as they are instead of being left out here.
        writer.beginObject()
        writer.name("data")
        requestTrackDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(42) {
            append("GeneratedJsonAdapter(").append("RequestTrackResponse").append(')')
        }
    }
}
