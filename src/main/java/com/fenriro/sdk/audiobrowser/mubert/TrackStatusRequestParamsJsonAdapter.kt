/*
 * Converts TrackStatusRequestParams to and from a JSON object with a "method" string and a nested
 * "params" object, which the BaseParams adapter from Moshi reads and writes. During fromJson a bit
 * mask tracks whether "method" appeared. When it did, the primary constructor runs directly; when
 * it did not, a constructor found by reflection fills in the default. That constructor is cached
 * in constructorRef after the first lookup.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackStatusRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "method",
        "params"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")
    private val baseParamsAdapter: JsonAdapter<BaseParams> =
        moshi.adapter(BaseParams::class.java, emptySet(), "params")

    /**
     * Volatile, so that a cached constructor is seen across threads; a race between threads can
     * only cause an extra lookup that stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TrackStatusRequestParams>? = null

    override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
        reader.beginObject()
        var method: String? = null
        var params: BaseParams? = null

        // Starts as all ones; bit 0 is cleared only after "method" has been read as a non-null
        // string, and params gets no bit because it has no default.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "method", "method", reader
                    )
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> params = baseParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "params", "params", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reached with mask 0xfffffffe only when "method" was present, so the cast of method
        // cannot meet null in this branch.
        @Suppress("DEPRECATION")
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TrackStatusRequestParams(
                method = method as String,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }

// Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<TrackStatusRequestParams> =
            this.constructorRef ?: TrackStatusRequestParams::class.java.getDeclaredConstructor(
                String::class.java,
                BaseParams::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: {"params":{...}} leaves the mask at all ones, so method goes in as null with
        // bit 0 set and the constructor uses "TrackStatus"; a missing "params" throws before the
        // call in either branch.
        return localConstructor.newInstance(
            method,
            params ?: throw Util.missingProperty("params", "params", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackStatusRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        baseParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')')
        }
    }
}
