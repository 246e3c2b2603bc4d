package com.fenriro.sdk.core.ui.widget

import android.view.ContextThemeWrapper
import android.widget.TextView
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreWidgetsTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_VideoEditor)

    @Test
    fun searchTextLongerThanTheLimitIsCut() {
        val search = EditorSearchView(context)
        search.text = "a".repeat(60)
        assertEquals("a".repeat(50), search.text)
    }

    @Test
    fun aDescriptionWithoutASizeKeepsTheDefaultTextSize() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.description, "Timer").build()
        val label = TitledImageView(context, attrs).findViewById<TextView>(R.id.titledImageText)
        assertEquals("Timer", label.text.toString())
        assertTrue(label.textSize > 0f)
    }
}
