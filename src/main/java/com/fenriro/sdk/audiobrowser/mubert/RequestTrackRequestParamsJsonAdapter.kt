/*
 * Converts RequestTrackRequestParams to and from a JSON object with a "method" string and a nested
 * "params" object. The nested object is handled by the RequestTrackParams adapter that Moshi
 * supplies. fromJson records in a bit mask whether "method" was present: if it was, the primary
 * constructor is called, and if not, a constructor found by reflection applies the Kotlin default
 * for method. That constructor is looked up once and cached in constructorRef.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RequestTrackRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestTrackRequestParams>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "method",
        "params"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")
    private val requestTrackParamsAdapter: JsonAdapter<RequestTrackParams> =
        moshi.adapter(RequestTrackParams::class.java, emptySet(), "params")

    /**
     * Volatile, so that a constructor cached by one thread is seen by the others; threads that
     * race here may each look it up and store an equivalent one.
     */
    @Volatile
    private var constructorRef: Constructor<RequestTrackRequestParams>? = null

    override fun fromJson(reader: JsonReader): RequestTrackRequestParams {
        reader.beginObject()
        var method: String? = null
        var params: RequestTrackParams? = null

        // All bits start set, and bit 0 stands for method; it is cleared only after a non-null
        // method is read, while params has no default and so has no bit.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "method",
                        "method",
                        reader
                    )
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> params =
                        requestTrackParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "params",
                            "params",
                            reader
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // With {"method":"X","params":{...}} the mask ends at 0xfffffffe and this branch runs, so
        // the cast of method cannot meet null here.
        @Suppress("DEPRECATION")
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RequestTrackRequestParams(
                method = method as String,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        }

// Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<RequestTrackRequestParams> =
            this.constructorRef ?: RequestTrackRequestParams::class.java.getDeclaredConstructor(
                String::class.java,
                RequestTrackParams::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For input holding only "params", the mask is still all ones, so method is passed as null
        // with bit 0 set and the constructor substitutes "RequestTrack"; the trailing null fills
        // the marker parameter.
        return localConstructor.newInstance(
            method,
            params ?: throw Util.missingProperty("params", "params", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        requestTrackParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("RequestTrackRequestParams").append(')')
        }
    }
}
