/*
 * Checks that InterestView.requestInput calls the error callback with the interest error text
 * while no interest is set, and the success callback once setParams supplies one. The edit text
 * the view looks up by id is added by hand before use.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InterestViewTest {

    @Test
    fun requestInputFailsUntilAnInterestIsEntered() {
        val context = RuntimeEnvironment.getApplication()
        val view = InterestView(context)
        view.addView(AppCompatEditText(context).apply { id = R.id.interestEditView })
        val results = mutableListOf<String>()

        // No params have been set yet, so this first call must report the error and not "ok".
        view.requestInput({ results += "ok" }, { results += it })
        view.setParams(InteractiveElement.Interest(InterestData("cats")))
        // The same call after setParams with "cats" must now succeed.
        view.requestInput({ results += "ok" }, { results += it })

        assertEquals(listOf(context.getString(R.string.interaction_interest_err), "ok"), results)
    }
}
