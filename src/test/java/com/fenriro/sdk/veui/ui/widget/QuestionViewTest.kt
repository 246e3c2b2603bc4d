/*
 * Checks QuestionView's validation for a watcher: with the question set through setParams but the
 * answer field empty, requestInput reports the no-question error text, and after an answer is
 * typed it succeeds. Both edit texts are added by id, and the role is set before setParams.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionViewTest {

    @Test
    fun watcherMustAnswerWhileAuthorQuestionIsSet() {
        val context = RuntimeEnvironment.getApplication()
        val view = QuestionView(context)
        listOf(R.id.questionEditView, R.id.answerEditView).forEach { view.addView(EditText(context).apply { id = it }) }
        // The role is set before setParams, so the params are applied for a watcher.
        view.userRole = ViewerRole.WATCHER
        view.setParams(InteractiveElement.Question("Why?"))
        val results = mutableListOf<String>()

        view.requestInput({ results += "ok" }, { results += it })
        view.findViewById<EditText>(R.id.answerEditView).setText("Because")
        // The answer field now holds "Because", so this second call is expected to report "ok".
        view.requestInput({ results += "ok" }, { results += it })

        assertEquals(listOf(context.getString(R.string.interaction_err_no_question), "ok"), results)
    }
}
