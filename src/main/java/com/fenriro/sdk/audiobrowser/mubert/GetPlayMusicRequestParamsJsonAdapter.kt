/*
 * Converts GetPlayMusicRequestParams to and from a JSON object with the keys "method" and
 * "params", using a String adapter and a BaseParams adapter taken from Moshi. fromJson accepts the
 * keys in any order and records in a bit mask whether "method" was read. If it was, the public
 * constructor is called directly. If not, the Kotlin default-argument constructor is called by
 * reflection with that mask, so the class's default fills in "method"; this constructor is looked
 * up once and cached in a volatile field. toJson writes both keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPlayMusicRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<GetPlayMusicRequestParams>() {
    private val options = JsonReader.Options.of("method", "params")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "method")
    private val paramsAdapter = moshi.adapter<BaseParams>(BaseParams::class.java, emptySet(), "params")

    // Cached synthetic constructor used when "method" is absent and its default applies.
    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    override fun fromJson(reader: JsonReader): GetPlayMusicRequestParams {
        reader.beginObject()
        var method: String? = null
        var params: BaseParams? = null
        // Starts with every bit set (-1), meaning each parameter with a default still needs it;
        // bit 0 stands for "method".
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "method",
                        "method",
                        reader
                    )
                    // Clearing bit 0 turns -1 into -2, which records that "method" was supplied.
                    mask0 = mask0 and 1.inv()
                }
                // An explicit JSON null for "params" fails here with unexpectedNull, while an
                // absent key only fails later with missingProperty.
                1 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "params",
                    "params",
                    reader
                )
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields in the input do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means "method" was read, and it can only have been given a non-null value, so the
        // cast holds and no reflection is needed.
        if (mask0 == -2) {
            return GetPlayMusicRequestParams(
                method as String,
                params ?: throw Util.missingProperty("params", "params", reader)
            )
        }
        val localConstructor: Constructor<GetPlayMusicRequestParams> = this.constructorRef
            ?: GetPlayMusicRequestParams::class.java.getDeclaredConstructor(
                String::class.java,
                BaseParams::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Reached with mask0 still -1 and method null, so the synthetic constructor uses the
        // default for "method"; the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            method,
            params ?: throw Util.missingProperty("params", "params", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetPlayMusicRequestParams?) {
        if (value_ == null) {
            // Null values are rejected rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        paramsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GetPlayMusicRequestParams)"
}
