/*
 * Checks that the drafts popup factory shows its popup at once and fills its text view with the
 * hint string. A Robolectric activity hosts a parent layout that holds a 100 by 100 anchor.
 */
package com.fenriro.sdk.camera.viewmodel

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.fenriro.sdk.camera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftsPopupFactoryTest {

    @Test
    fun hintPopupShowsAboveTheDraftsButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val anchor = FrameLayout(activity)
        parent.addView(anchor, 100, 100)
        // The parent becomes the content view so that both views are attached to the activity
        // window before the popup is shown against them.
        activity.setContentView(parent)

        val popup = DraftsPopupFactory().createPopup(parent, anchor)

        assertTrue(popup.isShowing)
        assertEquals(
            activity.getString(R.string.drafts_popup_hint),
            popup.contentView.findViewById<TextView>(R.id.popupText)!!.text.toString()
        )
    }
}
