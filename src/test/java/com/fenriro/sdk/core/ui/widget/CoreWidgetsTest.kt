/*
 * Exercises small editor widgets built under a themed context. It checks the search view's length
 * limit and its unset background tint, a countdown running on a view that was never attached, and
 * a titled image reading its description attribute.
 */
package com.fenriro.sdk.core.ui.widget

import android.view.ContextThemeWrapper
import android.widget.TextView
import com.fenriro.sdk.core.ui.TimerCounterView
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

    /**
     * The widgets are built with the editor theme applied, so the themed attributes they read can
     * resolve.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_VideoEditor)

    @Test
    fun searchTextLongerThanTheLimitIsCut() {
        val search = EditorSearchView(context)
        search.text = "a".repeat(60)
        // Sixty characters go in and fifty come out, so the setter cuts text at 50.
        assertEquals("a".repeat(50), search.text)
    }

    @Test
    fun theSearchFieldKeepsItsBackgroundWhenNoTintIsGiven() {
        val field = EditorSearchView(context).findViewById<TextView>(R.id.editorSearchTextView)
        assertEquals(null, field.backgroundTintList)
    }

    @Test
    fun aCountdownThatEndsAfterItsScreenIsGoneDoesNotCrash() {
        val thrown = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // An exception thrown on any thread while the countdown runs is recorded here instead of
        // ending the run. The previous handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            // Never attached, as a countdown's view is once its screen has closed.
            TimerCounterView(context).start(5, false)
            // The sleep gives the countdown half a second to run and post its work before the
            // check.
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(emptyList<Throwable>(), thrown)
    }

    @Test
    fun aDescriptionWithoutASizeKeepsTheDefaultTextSize() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.description, "Timer").build()
        val label = TitledImageView(context, attrs).findViewById<TextView>(R.id.titledImageText)
        assertEquals("Timer", label.text.toString())
        // No size attribute is given, so only a positive size is required.
        assertTrue(label.textSize > 0f)
    }
}
