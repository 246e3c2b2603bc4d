/*
 * Reads and writes the wrapper object whose only field, effects, holds a list of RemoteEffect. The
 * list is handed to a Moshi adapter for the parameterized list type, which uses the RemoteEffect
 * adapter for each element. Other keys are skipped, and an effects value that is null or absent
 * throws.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class RemoteEffectsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteEffectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("effects")
    /**
     * Requested as a MutableList of RemoteEffect so that Moshi resolves its collection adapter; an
     * empty JSON array gives an empty list rather than an error.
     */
    private val effectsAdapter: JsonAdapter<List<RemoteEffect>> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, RemoteEffect::class.java),
        emptySet(),
        "effects"
    )

    override fun fromJson(reader: JsonReader): RemoteEffectsResponse {
        var effects: List<RemoteEffect>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> effects = effectsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("effects", "effects", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject, so {} with no effects key throws missingProperty instead of
        // returning an empty response.
        return RemoteEffectsResponse(
            effects = effects ?: throw Util.missingProperty("effects", "effects", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffectsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("effects")
        effectsAdapter.toJson(writer, value.effects)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(43)
        sb.append("GeneratedJsonAdapter(").append("RemoteEffectsResponse").append(')')
        return sb.toString()
    }
}
