/*
 * Shows the two kinds of alert dialog fragment on a Robolectric fragment activity and drives their
 * buttons. The draft alert, found by the tag EditorAlertDialogFragment, must show the alert type's
 * message string as its title. On a positive click it must run the callback exactly once and
 * remove itself. The info dialog, tagged InfoAlertDialogFragment, must label its button with the
 * given text and run its action when clicked.
 */
package com.fenriro.sdk.core.alertdialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.media.DraftAlertType
import com.fenriro.sdk.core.ui.extensions.showInfoDialog
import com.fenriro.sdk.core.ui.InfoAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DefaultAlertDialogPresenterTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun draftAlertShowsItsTextsAndRunsThePositiveAction() {
        var positive = 0
        val type = DraftAlertType.values().first()
        DefaultAlertDialogPresenter(activity).show(activity.supportFragmentManager, type, doOnPositive = { positive++ })
        // Idling the main looper lets the fragment transaction commit, so the dialog can be found
        // by its tag and its view exists.
        ShadowLooper.idleMainLooper()

        val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as AlertDialogFragment
        val view = dialog.requireView()
        assertEquals(activity.getString(type.messageResId), view.findViewById<TextView>(com.fenriro.sdk.core.ui.R.id.alertTitleText).text.toString())
        view.findViewById<TextView>(com.fenriro.sdk.core.ui.R.id.alertPositiveButton).performClick()
        // A second idle lets the dismissal commit before the test checks that the fragment is
        // gone.
        ShadowLooper.idleMainLooper()

        assertEquals(1, positive)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") == null)
    }

    @Test
    fun infoDialogRunsItsButtonAction() {
        var clicked = false
        activity.supportFragmentManager.showInfoDialog("No space left", "OK", onBtnClick = { clicked = true })
        ShadowLooper.idleMainLooper()

        val dialog = activity.supportFragmentManager.findFragmentByTag("InfoAlertDialogFragment") as InfoAlertDialog
        val button = dialog.requireView().findViewById<TextView>(com.fenriro.sdk.core.R.id.allowButton)
        assertEquals("OK", button.text.toString())
        button.performClick()
        assertTrue(clicked)
    }
}
