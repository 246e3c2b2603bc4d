/*
 * Builds EditorActionsView in the editor theme and checks two switches. Turning off music-mixer
 * support hides the music button as GONE. Marking text applied activates the text button and swaps
 * its first image to the on icon, checked through the resource id Robolectric records for the
 * drawable.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorActionsViewTest {

    @Test
    fun hidesUnsupportedActionAndSwapsIconOfAppliedOne() {
        val view = EditorActionsView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_VideoEditor))

        view.setSupportsMusicMixer(false)
        view.setTextApplied(true)

        assertEquals(View.GONE, view.findViewById<View>(R.id.editorMusicBtn).visibility)
        val textBtn = view.findViewById<TitledImageView>(R.id.editorTextBtn)
        assertTrue(textBtn.isActivated)
        // The first ImageView child of the titled button carries its icon; the drawable's shadow
        // tells which resource it was created from.
        val icon = textBtn.children.filterIsInstance<ImageView>().first().drawable
        assertEquals(R.drawable.ic_editor_text_on, shadowOf(icon).createdFromResId)
    }
}
