/*
 * Reads the platform's private static system font map from Typeface by reflection, once when the
 * provider is built, and turns it into a list of FontItem that getEffects returns unchanged.
 */
package com.fenriro.sdk.k.n.palette

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.Log
import com.fenriro.sdk.veui.ui.EffectsProvider

internal class SystemFontProvider : EffectsProvider {

    @SuppressLint("DiscouragedPrivateApi")
    private val fonts: List<FontItem> = try {
        val typefaceSystem: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val systemFontMapfield = typefaceSystem.javaClass.getDeclaredField("sSystemFontMap")
        systemFontMapfield.setAccessible(true)
        val systemFontMap = systemFontMapfield.get(typefaceSystem) as Map<*, *>
        // Entries whose key is not a String or whose value is not a Typeface are dropped instead
        // of failing the whole list.
        systemFontMap.entries.mapNotNull {
            FontItem(
                name = it.key as? String ?: return@mapNotNull null,
                typeface = it.value as? Typeface ?: return@mapNotNull null
            )
        }
    } catch (e: Exception) {
        // Any reflection or cast failure is logged and leaves the font list empty.
        Log.e("TypefaceProvider", "Error while loading system fonts", e)
        emptyList()
    }

    override fun getEffects(): List<FontItem> = fonts
}
