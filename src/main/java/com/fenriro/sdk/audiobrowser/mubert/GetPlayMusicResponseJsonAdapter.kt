/*
 * Reads and writes GetPlayMusicResponse as a JSON object with the keys "data" and "error", passing
 * each value to an adapter that Moshi supplies. Unlike the other adapters here, fromJson requires
 * neither key and accepts null for both, so a missing or null key leaves that field null. toJson
 * always writes both keys, passing a null field on to the nested adapter.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetPlayMusicResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetPlayMusicResponse>() {
    private val options = JsonReader.Options.of("data", "error")

    private val dataAdapter = moshi.adapter<Data>(Data::class.java, emptySet(), "data")
    private val errorAdapter = moshi.adapter<Error>(Error::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): GetPlayMusicResponse {
        reader.beginObject()
        var data: Data? = null
        var error: Error? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears more than once, the last value wins.
                0 -> data = dataAdapter.fromJson(reader)
                1 -> error = errorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object must be closed after the loop so the reader sits past it for the next read.
        reader.endObject()
        return GetPlayMusicResponse(
            data,
            error
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetPlayMusicResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GetPlayMusicResponse)"
}
