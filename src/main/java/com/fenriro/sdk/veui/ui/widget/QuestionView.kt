/*
 * Lets an author type a question or a watcher type an answer, with userRole choosing which of the
 * two EditText fields is editable and checked. A text watcher on that field tells
 * interactionReadyListener whether it holds any text. Appearance parameters recolor the background
 * gradient, the text and hint colors and the answer field's fill. setAppearanceParams wraps the
 * recoloring in a short scale-down and scale-up animation.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.viewext.animateScale
import com.fenriro.sdk.viewext.clearInput
import com.fenriro.sdk.viewext.enableInput
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionBackground
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.VisibilityListener

/**
 * Interactive view used to display and enter the question.
 */
class QuestionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr),
    ControllableWidget {

    /**
     * Receives true or false as the watched field gains or loses text; it is cleared on detach, so
     * it has to be set again after reattaching.
     */
    private var interactionReadyListener: VisibilityListener? = null

    /**
     * Last applied appearance, returned by getParams; stays null until applyAppearance runs.
     */
    private var appearanceParams: InteractionOnVideoAppearanceParams? = null

    /**
     * Decides what getEditableView returns: AUTHOR gets the question field, WATCHER gets the
     * answer field.
     */
    override var userRole: ViewerRole = ViewerRole.AUTHOR

    /**
     * Assigned only as a side effect of the first access to limitedTextWatcher, so it is null
     * until onAttachedToWindow forces that lazy value.
     */
    private var watchedEditText: EditText? = null

    /**
     * Built once, so the EditText is picked by userRole at first access and does not follow later
     * role changes.
     */
    private val limitedTextWatcher: LimitedTextWatcher by lazy {
        LimitedTextWatcher(
            this, getEditableView().also { watchedEditText = it },
            context.resources.getInteger(R.integer.interaction_question_lines_limit)
        )
    }

    private fun applyAppearance(appearance: InteractionOnVideoAppearanceParams) {
        // The background must be a GradientDrawable or the cast throws; mutate keeps the color
        // change from reaching other drawables that share its state.
        with((background.mutate() as GradientDrawable)) {

            // A solid background maps to the same color at both ends, so the two-stop gradient
            // draws flat.
            val (start, end) = when (val bg = appearance.bgType) {
                is InteractionBackground.Gradient -> bg.startColorResId to bg.endColorResId
                is InteractionBackground.Solid -> bg.colorResId to bg.colorResId
            }
            colors = intArrayOf(
                ContextCompat.getColor(context, start),
                ContextCompat.getColor(context, end)
            )
        }

        // The question field gets both text and hint colors, while the answer field below gets
        // only a hint color and a background fill.
        with(findViewById<EditText>(R.id.questionEditView)) {
            setTextColor(ContextCompat.getColor(this@QuestionView.context, appearance.textColor))
            setHintTextColor(ContextCompat.getColor(this@QuestionView.context, appearance.hintTextColor))
        }

        ((findViewById<EditText>(R.id.answerEditView)).background.mutate() as GradientDrawable).setColor(
            ContextCompat.getColor(context, appearance.answerBgColor)
        )
        with((findViewById<EditText>(R.id.answerEditView))) {
            setHintTextColor(ContextCompat.getColor(this@QuestionView.context, appearance.hintTextColor))
        }
        appearanceParams = appearance
    }

    private fun notifyHasText(hasText: Boolean) {
        interactionReadyListener?.onVisibilityChanged(hasText)
    }

    private fun getEditableView(): EditText {
        return when (userRole) {
            ViewerRole.AUTHOR -> findViewById(R.id.questionEditView)
            ViewerRole.WATCHER -> findViewById(R.id.answerEditView)
        }
    }

    private class LimitedTextWatcher(
        private val view: QuestionView,
        text: EditText,
        maxLines: Int
    ) : MaxLinesTextWatcher(text, maxLines) {
        /**
         * Runs after the parent's line limiting; null or empty text reports false.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            view.notifyHasText(!s.isNullOrEmpty())
        }
    }

    private fun setupViewWithParams(element: InteractiveElement.Question) {
        findViewById<EditText>(R.id.questionEditView).apply {
            setText(element.question)
            // Reported directly so the listener learns the state even when the watcher is not
            // attached yet.
            notifyHasText(element.question.isNotEmpty())
            val appearance = element.appearanceParams
            // A null appearance leaves the current colors and the stored appearanceParams
            // unchanged.
            if (appearance != null) {
                applyAppearance(appearance)
            }
        }
    }

    override fun show() {
        getEditableView().apply {
            enableInput()
        }
    }

    /**
     * Checks whichever field userRole selects, but the error text is the same for both roles.
     */
    override fun requestInput(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        val editText = getEditableView().text
        if (editText.isNullOrEmpty()) {
            doOnFailure(context.getString(R.string.interaction_err_no_question))
        } else {
            doOnSuccess()
        }
    }

    override fun hide() {
        getEditableView().apply {
            clearInput()
        }
    }

    /**
     * Always reads the question field, so for a WATCHER the typed answer is not part of the
     * result.
     */
    override fun getParams(): InteractiveElement {
        return InteractiveElement.Question(
            findViewById<EditText>(R.id.questionEditView).text.toString(),
            appearanceParams
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reading the lazy property creates the watcher and sets watchedEditText, which gives the
        // next line its target.
        val watcher = limitedTextWatcher
        watchedEditText?.addTextChangedListener(watcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        watchedEditText?.removeTextChangedListener(limitedTextWatcher)
        clearAnimation()
        interactionReadyListener = null
    }

    /**
     * Shrinks to 0.9 over 150 ms, applies the colors when that ends, then grows back to 1 over 150
     * ms; clearAnimation first stops any running animation.
     */
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        clearAnimation()
        val animators =
            animateScale(0.9f)
        arrayOf(animators).playTogetherWithCallbacks(
            150L,
            {},
            {
                applyAppearance(params)
                val animatorsInner =
                    animateScale(1f)
                arrayOf(animatorsInner).playTogetherWithCallbacks(
                    150L,
                    {},
                    {},
                    0L,
                    {}
                )
            },
            0L,
            {}
        )
    }

    override fun setOnInteractionReadyListener(listener: VisibilityListener) {
        this.interactionReadyListener = listener
    }

    /**
     * Elements other than Question are ignored.
     */
    override fun setParams(value: InteractiveElement) {
        if (value is InteractiveElement.Question) {
            setupViewWithParams(value)
        }
    }
}
