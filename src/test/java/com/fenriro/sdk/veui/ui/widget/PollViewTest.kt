/*
 * Checks that hiding a poll whose positive answer is empty fills that answer with its hint, "Yes",
 * while the question and the negative answer come back from getParams as set. The three edit texts
 * the view looks up by id are added before setParams.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PollViewTest {

    @Test
    fun hideFillsEmptyAnswerWithItsHint() {
        val context = RuntimeEnvironment.getApplication()
        val poll = PollView(context)
        listOf(R.id.pollQuestionView, R.id.pollPositiveEditView, R.id.pollNegativeEditView).forEach {
            poll.addView(AppCompatEditText(context).apply { id = it })
        }

        // The empty middle argument is the positive answer that hide is expected to fill.
        poll.setParams(InteractiveElement.Poll("Coffee?", "", "Tea"))
        poll.hide()

        assertEquals(InteractiveElement.Poll("Coffee?", "Yes", "Tea"), poll.getParams())
    }
}
