/*
 * Reads and writes RequestTrackParams as a JSON object with six string members. The JSON key "pat"
 * carries the mubertApiKey property, and every other key matches its property name. fromJson fills
 * one local per key in a single pass and builds the object only once all six have been seen.
 * toJson writes the same six keys in a fixed order. Both directions share one String adapter taken
 * from the Moshi instance passed to the constructor.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestTrackParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestTrackParams>() {

    /**
     * selectName returns the position of a name in this list, and the when branches in fromJson
     * match on that position, so reordering these names without renumbering the branches would
     * store values in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pat",
        "playlist",
        "duration",
        "format",
        "intencity",
        "bitrate"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mubertApiKey")

    override fun fromJson(reader: JsonReader): RequestTrackParams {
        reader.beginObject()
        var mubertApiKey: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null

        // A key repeated in the input is read again, and the later value replaces the earlier one;
        // an explicit JSON null for any known key throws at once instead of leaving its local
        // unset.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mubertApiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "mubertApiKey", "pat", reader
                )
                1 -> playlist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "playlist", "playlist", reader
                )
                2 -> duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "duration", "duration", reader
                )
                3 -> format = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "format", "format", reader
                )
                4 -> intencity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "intencity", "intencity", reader
                )
                5 -> bitrate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "bitrate", "bitrate", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed for an unknown key, so that its value is consumed
                    // along with its name before the next hasNext check.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every key is required, and the checks run in argument order: for
        // {"pat":"k","playlist":"p"} the first missing one is duration, so the error names
        // duration and its JSON key.
        return RequestTrackParams(
            mubertApiKey ?: throw Util.missingProperty("mubertApiKey", "pat", reader),
            playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
            duration ?: throw Util.missingProperty("duration", "duration", reader),
            format ?: throw Util.missingProperty("format", "format", reader),
            intencity ?: throw Util.missingProperty("intencity", "intencity", reader),
            bitrate ?: throw Util.missingProperty("bitrate", "bitrate", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        stringAdapter.toJson(writer, value_.mubertApiKey)
        writer.name("playlist")
        stringAdapter.toJson(writer, value_.playlist)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("format")
        stringAdapter.toJson(writer, value_.format)
        writer.name("intencity")
        stringAdapter.toJson(writer, value_.intencity)
        writer.name("bitrate")
        stringAdapter.toJson(writer, value_.bitrate)
        writer.endObject()
    }

    /**
     * Returns the fixed text GeneratedJsonAdapter(RequestTrackParams); the capacity 40 only sizes
     * the builder and does not limit the text.
     */
    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("RequestTrackParams").append(')')
        }
    }
}
