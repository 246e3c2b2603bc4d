/*
 * Robolectric test for the text-on-mask editor, checking that tapping done sends the typed text
 * and the selected colour to the registered EventListener and closes the fragment. Koin provides
 * the palette and a listener that records each (text, colour) pair. The fragment is added with a
 * tag and a back stack entry, so its removal can be checked by tag.
 */
package com.fenriro.sdk.veui.ui.edittext

import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.data.EventListener
import com.fenriro.sdk.k.n.palette.ColorPalette
import com.fenriro.sdk.resources4.R
import com.fenriro.sdk.veui.ui.IndexSelector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextOnMaskFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun doneSendsTextAndColorAndClosesTheEditor() {
        // Every (text, colour) pair the listener gets; the test expects exactly one.
        val events = mutableListOf<Pair<String, Int>>()
        val palette = ColorPalette()
        startKoin {
            modules(module {
                single<IndexSelector> { palette }
                single<EventListener> { EventListener { text, color -> events += text to color } }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TextOnMaskFragment.newInstance(), "TextOnMaskFragment")
            .addToBackStack("TextOnMaskFragment")
            .commit()
        // Runs the pending commit, so the fragment and its view exist.
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag("TextOnMaskFragment")!!

        fragment.requireView().findViewById<EditText>(R.id.editorTextInputText).setText("Hello")
        // Clicks are throttled, so the tap comes well after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The done button is what sends the result and closes the screen.
        fragment.requireView().findViewById<android.view.View>(R.id.editorTextDoneBtn).performClick()
        ShadowLooper.idleMainLooper()

        // The expected colour is palette.selectedIndex resolved as a colour resource, so the
        // listener gets a colour int and not an index.
        assertEquals(listOf("Hello" to ContextCompat.getColor(activity, palette.selectedIndex)), events)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("TextOnMaskFragment"))
    }
}
