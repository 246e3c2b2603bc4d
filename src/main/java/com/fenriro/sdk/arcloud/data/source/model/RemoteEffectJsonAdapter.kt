/*
 * Converts a RemoteEffect to and from a JSON object keyed URL, Preview, ETag and type. Reading
 * walks the object's names and matches each against a fixed option list by index. If a key
 * repeats, the last value seen is kept. Writing emits all four keys in that fixed order. The three
 * required strings throw when null or absent, while type stays null when missing.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class RemoteEffectJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteEffect>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is URL, 1 is Preview, 2 is
     * ETag and 3 is type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "URL",
        "Preview",
        "ETag",
        "type"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "url"
    )
    private val arTypeAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "arType")

    override fun fromJson(reader: JsonReader): RemoteEffect {
        var url: String? = null
        var preview: String? = null
        var eTag: String? = null
        var arType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, so unknown keys are skipped
            // together with their values and don't break parsing.
            when (reader.selectName(options)) {
                0 -> url =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "URL", reader)
                1 -> preview =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preview", "Preview", reader)
                2 -> eTag =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eTag", "ETag", reader)
                3 -> arType = arTypeAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing-property checks run only after the whole object is read, so keys may come in any
        // order. For example, {"Preview":"p","ETag":"e"} throws here for URL.
        return RemoteEffect(
            url = url ?: throw Util.missingProperty("url", "URL", reader),
            preview = preview
                ?: throw Util.missingProperty("preview", "Preview", reader),
            eTag = eTag ?: throw Util.missingProperty("eTag", "ETag", reader),
            arType = arType,
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffect?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("URL")
        stringAdapter.toJson(writer, value.url)
        writer.name("Preview")
        stringAdapter.toJson(writer, value.preview)
        writer.name("ETag")
        stringAdapter.toJson(writer, value.eTag)
        writer.name("type")
        arTypeAdapter.toJson(writer, value.arType)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(34)
        sb.append("GeneratedJsonAdapter(").append("RemoteEffect").append(')')
        return sb.toString()
    }
}
