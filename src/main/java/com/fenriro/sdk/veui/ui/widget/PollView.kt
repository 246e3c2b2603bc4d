/*
 * Edits a poll made of a question field and two answer fields, and exposes it through the
 * ControllableWidget contract. Attaching to a window registers a line-limiting watcher on each
 * field. It also gives both answer fields a shadow background and a rotated linear gradient on
 * their text paint. Each of these objects is built lazily on first attach and reused afterwards,
 * and detaching removes only the watchers. hide fills empty answers with their hint strings before
 * turning input off, and getParams reads the three fields back into an InteractiveElement.Poll.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.resources4.R.color as ColorIds
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.DimenResourceIds
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.viewext.clearInput
import com.fenriro.sdk.viewext.createShadowDrawable
import com.fenriro.sdk.viewext.enableInput
import com.fenriro.sdk.viewext.rotateShader
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.VisibilityListener
import kotlin.LazyThreadSafetyMode.NONE

class PollView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttrs), ControllableWidget {
    /**
     * Children found by id are kept here and never removed, so for the view's lifetime a lookup
     * returns the first view found for that id.
     */
    private val viewCache = mutableMapOf<Int, View>()
    override var userRole: ViewerRole = ViewerRole.AUTHOR

    /**
     * Unlike the answer watchers, this one takes its line limit from an integer resource, which is
     * read on first attach because the watcher is lazy.
     */
    private val questionWatcherLazy = lazy(NONE) {
        MaxLinesTextWatcher(
            findCachedView(ViewIds.pollQuestionView) as AppCompatEditText,
            resources.getInteger(DimenResourceIds.interaction_question_lines_limit)
        )
    }

    /**
     * Each answer field has its own watcher instance, and onDetachedFromWindow removes that same
     * instance.
     */
    private val positiveWatcherLazy = lazy(NONE) {
        LinesLimitWatcher(findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText)
    }

    private val negativeWatcherLazy = lazy(NONE) {
        LinesLimitWatcher(findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText)
    }


    /**
     * Built once through the positive field and assigned to both answer fields in
     * onAttachedToWindow, so both fields hold the same drawable object.
     */
    private val answerBgLazy = lazy(NONE) {
        with(findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText) {
            createShadowDrawable(
                backgroundColorRes = ColorIds.white,
                shadowRadius = DimenIds.interaction_poll_answer_corner_radius,
                shadowColor = ColorIds.shadow,
                shadowSpread = DimenIds.interaction_poll_answer_elevation,
                gravity = Gravity.CENTER,
            )
        }
    }

    /**
     * Measures the field with EXACTLY specs, so its measured size equals the answer width and
     * height dimensions even before any layout pass. The gradient then runs diagonally from (0,0)
     * to (width, height), going from the start color to the end color, and CLAMP repeats the edge
     * colors beyond that range. Example: dimensions of 300 by 120 pixels give a gradient that ends
     * at (300, 120).
     */
    private val positiveGradientLazy = lazy(NONE) {
        (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).apply {
            measure(
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenIds.interaction_poll_answer_width),
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenIds.interaction_poll_answer_height),
                    MeasureSpec.EXACTLY
                )
            )
        }.run {
            LinearGradient(
                0f, 0f, (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).measuredWidth.toFloat(), (findCachedView(
                    ViewIds.pollPositiveEditView
                ) as AppCompatEditText).measuredHeight.toFloat(), intArrayOf(
                    ContextCompat.getColor(context, ColorIds.interaction_poll_positive_text_color_start),
                    ContextCompat.getColor(context, ColorIds.interaction_poll_positive_text_color_end)
                ), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * Built the same way as the positive gradient, but from the negative answer field and its own
     * start and end colors.
     */
    private val negativeGradientLazy = lazy(NONE) {
        (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).apply {
            measure(
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenIds.interaction_poll_answer_width),
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenIds.interaction_poll_answer_height),
                    MeasureSpec.EXACTLY
                )
            )
        }.run {
            LinearGradient(
                0f, 0f, (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).measuredWidth.toFloat(), (findCachedView(
                    ViewIds.pollNegativeEditView
                ) as AppCompatEditText).measuredHeight.toFloat(), intArrayOf(
                    ContextCompat.getColor(context, ColorIds.interaction_poll_negative_text_color_start),
                    ContextCompat.getColor(context, ColorIds.interactions_poll_negative_text_color_end)
                ), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
            )
        }
    }


    companion object {
        /**
         * Angle handed to rotateShader for both answer gradients on each attach.
         */
        private const val DEFAULT_SHADER_ANGLE = 45f
    }

    private fun findCachedView(@IdRes id: Int) = viewCache[id] ?: findViewById<View>(id)?.also {
        viewCache += id to it
    }

    /**
     * Poll doesn't require any input, so [doOnSuccess] is invoked immediately.
     */
    override fun requestInput(
        doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit
    ) {
        // doOnFailure is never invoked, even when every field is empty.
        doOnSuccess()
    }


    /**
     * Empty strings are skipped, so that field keeps its current text. Example: a Poll with
     * question "" and answers "Yes" and "No" leaves the shown question unchanged. Only the answer
     * fields are resized through EditTextSizer.
     */
    private fun setupViewWithParams(params: InteractiveElement.Poll) {
        if (params.question.isNotEmpty()) {
            (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).setText(params.question)
        }
        if (params.positiveAnswer.isNotEmpty()) {
            val positiveAnswerView = findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText
            positiveAnswerView.setText(params.positiveAnswer)
            EditTextSizer.updateTextSize(positiveAnswerView, params.positiveAnswer)
        }
        if (params.negativeAnswer.isNotEmpty()) {
            val negativeAnswerView = findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText
            negativeAnswerView.setText(params.negativeAnswer)
            EditTextSizer.updateTextSize(negativeAnswerView, params.negativeAnswer)
        }
    }

    override fun show() {
        (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).enableInput()
        (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).enableInput()
        (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).enableInput()
    }

    override fun hide() {
        // Empty answers are filled with their hint text before input is turned off. As a result,
        // getParams after hide returns, for example, the positive hint string instead of an empty
        // positive answer. The question field gets no such fill.
        if ((findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).text.isNullOrEmpty()) {
            (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).setText(
                context.getString(
                    StringIds.interaction_poll_positive_hint
                )
            )
        }
        if ((findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).text.isNullOrEmpty()) {
            (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).setText(
                context.getString(
                    StringIds.interaction_poll_negative_hint
                )
            )
        }
        (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).clearInput()
        (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).clearInput()
        (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).clearInput()
    }

    /**
     * Argument order is question, positive answer, negative answer. Each text is read as shown,
     * including any hint text that hide put in.
     */
    override fun getParams(): InteractiveElement {
        return InteractiveElement.Poll(
            (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).text.toString(),
            (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).text.toString(),
            (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).text.toString()
        )
    }

    override fun setParams(value: InteractiveElement) {
        (value as? InteractiveElement.Poll)?.let(::setupViewWithParams)
    }

    /**
     * The listener is not stored, so this widget never reports readiness changes.
     */
    override fun setOnInteractionReadyListener(listener: VisibilityListener) {
        // do nothing it is ready always
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).addTextChangedListener(questionWatcherLazy.value)

        (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).apply {
            addTextChangedListener(positiveWatcherLazy.value)
            background = answerBgLazy.value
            // rotateShader runs on every attach against the same cached shader object, because the
            // lazy value is built only once.
            paint.shader = positiveGradientLazy.value.apply {
                rotateShader(DEFAULT_SHADER_ANGLE)
            }
        }

        (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).apply {
            addTextChangedListener(negativeWatcherLazy.value)
            background = answerBgLazy.value
            paint.shader = negativeGradientLazy.value.apply {
                rotateShader(DEFAULT_SHADER_ANGLE)
            }
        }
    }

    /**
     * Backgrounds and shaders stay on the fields, and the next attach assigns the same cached
     * objects again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (findCachedView(ViewIds.pollQuestionView) as AppCompatEditText).removeTextChangedListener(questionWatcherLazy.value)
        (findCachedView(ViewIds.pollPositiveEditView) as AppCompatEditText).removeTextChangedListener(
            positiveWatcherLazy.value
        )
        (findCachedView(ViewIds.pollNegativeEditView) as AppCompatEditText).removeTextChangedListener(
            negativeWatcherLazy.value
        )
    }

    /**
     * Passes the parameters unchanged to the ControllableWidget implementation.
     */
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        super.setAppearanceParams(params)
    }

}
