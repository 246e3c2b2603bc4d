/*
 * Converts AspectSettings to and from JSON by storing the runtime class name and aspect value,
 * then rebuilding the object through Kotlin reflection; toJson's output has the shape fromJson
 * reads.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.veui.data.aspect.AspectSettings
import org.json.JSONObject

internal object AspectSettingsSerializer {

    /**
     * Tries a Kotlin object instance first, then the first constructor whose first parameter is
     * AspectRatio, then a no-arg constructor; any failure, including missing keys or extra
     * required parameters, yields null.
     */
    fun fromJson(jsonObject: JSONObject): AspectSettings? =
        try {
            val kClass = Class.forName(jsonObject.getString("class_name")).kotlin
            val instance = kClass.objectInstance
            if (instance != null) {
                instance as AspectSettings
            } else {
                val withAspect = kClass.constructors.firstOrNull { constructor ->
                    constructor.parameters.firstOrNull()?.type?.classifier == AspectRatio::class
                }
                if (withAspect != null) {
                    withAspect.call(AspectRatio(jsonObject.getDouble("aspect"))) as AspectSettings
                } else {
                    kClass.constructors.firstOrNull { it.parameters.isEmpty() }?.call() as AspectSettings?
                }
            }
        } catch (ex: Throwable) {
            null
        }

    fun toJson(setting: AspectSettings?) =
        JSONObject(
            setting?.let {
                mapOf(
                    "aspect" to it.aspectRatio.aspect,
                    "class_name" to it.javaClass.name,
                )
            } ?: emptyMap<String, Any>()
        )
}
