/*
 * Checks under Robolectric that the SDK's resource id tables point at the resources they name. Ids
 * from Strings, DrawableResources and ColorResources must resolve to the expected entries. R and
 * the strings table must agree on the token id, and the Theme_VideoEditor theme must supply the
 * attributes that screens and views read.
 */
package com.fenriro.sdk.resources

import android.content.Context
import android.util.TypedValue
import com.fenriro.sdk.R
import com.fenriro.sdk.core.ui.DrawableResources
import com.fenriro.sdk.effect.registry.ColorResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceTablesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun numericIdsResolveToTheResourcesTheirTablesName() {
        val res = context.resources
        // Strings is not imported, so it resolves to the one in this package; the entry name shows
        // that its number points at the string it names.
        assertEquals("hands_free_timer_off", res.getResourceEntryName(Strings.hands_free_timer_off))
        assertEquals("Off", context.getString(Strings.hands_free_timer_off))
        // The type name is checked along with getDrawable, so an id that pointed into another
        // type's table would fail here.
        assertEquals("drawable", res.getResourceTypeName(DrawableResources.bg_effect_error))
        assertNotNull(context.getDrawable(DrawableResources.bg_effect_error))
        assertEquals("effect_default_color", res.getResourceEntryName(ColorResources.effect_default_color))
    }

    @Test
    fun localTokenIsEmpty() {
        // R's id and the strings table's id must be the same number.
        assertEquals(R.string.fenriro_token, com.fenriro.sdk.res.strings.Strings.fenriro_token)
        assertEquals("", context.getString(R.string.fenriro_token))
    }

    @Test
    fun themeGivesTheAttributesThatScreensAndViewsResolve() {
        val value = TypedValue()
        // The theme is set first because resolveAttribute reads from the context's current theme.
        context.setTheme(R.style.Theme_VideoEditor)
        // With resolveRefs true a reference is followed to its final value, so data holds the
        // integer itself.
        context.theme.resolveAttribute(R.attr.galleryColumnsNumber, value, true)
        assertEquals(3, value.data)
        // With a null AttributeSet the values come from the current theme, so the icon here is the
        // one that Theme_VideoEditor supplies.
        val attrs = context.obtainStyledAttributes(null, R.styleable.CameraOverlayView)
        assertEquals(R.drawable.ic_camera_flashlight_on, attrs.getResourceId(R.styleable.CameraOverlayView_icon_flashlight_on, 0))
        attrs.recycle()
    }
}
