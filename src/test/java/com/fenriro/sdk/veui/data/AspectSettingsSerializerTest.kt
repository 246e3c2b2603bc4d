/*
 * Round-trips EditorAspectSettings through AspectSettingsSerializer's JSON, and checks that an
 * unknown class_name gives null.
 */
package com.fenriro.sdk.veui.data

import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectSettingsSerializerTest {

    @Test
    fun theChosenAspectComesBackFromTheSessionJson() {
        // Re-parsing the string makes fromJson read plain JSON text rather than the object that
        // toJson built.
        val json = JSONObject(AspectSettingsSerializer.toJson(EditorAspectSettings._4_5).toString())

        // assertSame requires the very same instance to come back.
        assertSame(EditorAspectSettings._4_5, AspectSettingsSerializer.fromJson(json))
    }

    @Test
    fun anUnknownClassNameGivesNoAspect() {
        val json = JSONObject(mapOf("class_name" to "no.such.Aspect", "aspect" to 1.0))

        assertNull(AspectSettingsSerializer.fromJson(json))
    }
}
