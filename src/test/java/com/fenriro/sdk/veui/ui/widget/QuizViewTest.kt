/*
 * Checks the author-side validation in QuizView.requestInput. An empty quiz fails because the
 * question is missing. Once a question is typed, it still fails for having too few answers,
 * because the default answers are only hints. A quiz given a question and two typed answers
 * passes. The test also checks that getParams keeps each answer's text and which answer is marked
 * correct. The quizView helper adds the question edit text and the answers recycler the view looks
 * up by id, then applies the params.
 */
package com.fenriro.sdk.veui.ui.widget

import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.QuizData
import com.fenriro.sdk.resources4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuizViewTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * setParams runs last, after both child views exist, so the view finds them when the params
     * are applied.
     */
    private fun quizView(params: InteractiveElement.Quiz) = QuizView(context).apply {
        addView(AppCompatEditText(context).apply { id = R.id.quizQuestionEditView; background = GradientDrawable() })
        addView(RecyclerView(context).apply { id = R.id.answersRecyclerView })
        setParams(params)
    }

    @Test
    fun authorNeedsQuestionAndTwoAnswersAndKeepsTheCorrectOne() {
        val results = mutableListOf<String>()
        // Quiz() with its default arguments: no question typed, so the first requestInput must
        // fail on the question.
        val empty = quizView(InteractiveElement.Quiz())
        empty.requestInput({ results += "ok" }, { results += it })
        // Typing the question moves the failure on to the answer count.
        empty.findViewById<EditText>(R.id.quizQuestionEditView).setText("Capital?")
        // The default answers are only hints until typed over.
        empty.requestInput({ results += "ok" }, { results += it })

        val filled = quizView(
            InteractiveElement.Quiz("Capital?", listOf(QuizData(1, "Paris", true), QuizData(2, "Rome", false)))
        )
        // A question plus two real answers, one marked correct, is expected to pass.
        filled.requestInput({ results += "ok" }, { results += it })

        assertEquals(
            listOf(
                context.getString(R.string.interaction_err_no_question),
                context.getString(R.string.interaction_quiz_err_small_count),
                "ok"
            ),
            results
        )
        val quiz = filled.getParams() as InteractiveElement.Quiz
        // The third QuizData argument comes back as isSelected: Paris true, Rome false, in the
        // given order.
        assertEquals(listOf("Paris" to true, "Rome" to false), quiz.answers.map { it.text to it.isSelected })
    }
}
