/*
 * Implements an editable quiz widget: a question field above a RecyclerView list of answers,
 * driven through the ControllableWidget calls. setParams fills the view from an
 * InteractiveElement.Quiz, and getParams reads the current question, answers and appearance back
 * out. The adapter's callbacks and the question's text watcher both feed updateSubmitState, which
 * tells the registered VisibilityListener whether the quiz is complete enough to submit. When an
 * empty quiz gets default answers, the custom item animator shows a hint popup over the first
 * answer once a type-2 row finishes its add animation.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.extensions.createFadeAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideByAnimator
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.resources4.ArrayResourceIds
import com.fenriro.sdk.resources4.R.dimen as DimenIds
import com.fenriro.sdk.resources4.DimenResourceIds
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.resources4.R.style as StyleResIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.viewext.animateScale
import com.fenriro.sdk.viewext.clearInput
import com.fenriro.sdk.viewext.enableInput
import com.fenriro.sdk.veui.ui.DurationProvider
import com.fenriro.sdk.veui.ui.MaxLinesTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionBackground
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.QuizAdapter
import com.fenriro.sdk.veui.ui.interaction.QuizParams
import com.fenriro.sdk.veui.ui.interaction.VisibilityListener
import com.fenriro.sdk.veui.ui.interaction.toDomain
import java.util.concurrent.atomic.AtomicLong

/**
 * Question field and answer list must exist in the layout under quizQuestionEditView and
 * answersRecyclerView, since both are looked up by id on every access.
 */
internal class QuizView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : LinearLayout(context, attributeSet, defStyleAttrs), ControllableWidget {

    private var appearanceParams: InteractionOnVideoAppearanceParams? = null
    private var interactionListener: VisibilityListener? = null
    /**
     * Chooses in show() whether the question stays editable (AUTHOR) or is locked (WATCHER).
     */
    override var userRole: ViewerRole = ViewerRole.AUTHOR
    /**
     * True only while the answers are defaults loaded for an empty quiz; showPopup clears it, so
     * the hint popup appears at most once per such load.
     */
    private var emptyQuiz = false

    private val quizQuestionEditView: AppCompatEditText
        get() = findViewById(ViewIds.quizQuestionEditView)

    private val answersRecyclerView: RecyclerView
        get() = findViewById(ViewIds.answersRecyclerView)

    /**
     * Every read of duration increments and returns the counter, so each new answer gets a fresh
     * id. The provider is created on first use and starts from the last item id in the adapter's
     * current list, so new ids follow existing ones; with an empty list it starts at -1, giving 0
     * first.
     */
    private val quizIdProvider: DurationProvider by lazy(LazyThreadSafetyMode.NONE) {
        AtomicQuizIdProvider(quizAdapter.currentList.lastOrNull()?.id ?: -1L)
    }

    /**
     * Runs onInputStarted each time an answer edit begins: a placeholder answer is appended only
     * when no empty answer is left and the list is below the configured maximum, so exactly one
     * blank slot is kept ready.
     */
    private val quizAdapter: QuizAdapter by lazy(LazyThreadSafetyMode.NONE) {
        QuizAdapter(
            maxAnswers = resources.getInteger(DimenResourceIds.interaction_quiz_max_answers),
            onInputStarted = {
                if (quizAdapter.noEmptyAnswers() && quizAdapter.itemCount < resources.getInteger(
                        DimenResourceIds.interaction_quiz_max_answers
                    )
                ) {
                    val id = quizIdProvider.duration
                    val text = context.getString(StringIds.interaction_quiz_empty_answer)
                    quizAdapter.addEmptyAnswer(QuizParams(id = id, text = text, isPlaceholder = true))
                }
                updateSubmitState()
            },
            onSelectItem = {
                popup.dismiss()
            },
            onListChanged = {
                updateSubmitState()
            }
        )
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so submit-state
     * updates only run while attached.
     */
    private val limitedTextWatcher by lazy(LazyThreadSafetyMode.NONE) {
        LimitedTextWatcher(
            this,
            quizQuestionEditView,
            context.resources.getInteger(DimenResourceIds.interaction_question_lines_limit)
        )
    }

    /**
     * appearance stays null until applyAppearance has run at least once.
     */
    override fun getParams(): InteractiveElement = InteractiveElement.Quiz(
            question = quizQuestionEditView.text.toString(),
            answers = quizAdapter.answers.map { it.toDomain() },
            appearance = appearanceParams,
        )

    override fun setParams(value: InteractiveElement) {
            if (value is InteractiveElement.Quiz) {
                setupViewWithParams(value)
            }
    }

    private val dismissRunnable = Runnable {
        popup.dismiss()
    }

    /**
     * Shifts the popup right by twice the difference between check-icon size and small padding;
     * for example (24 − 8) × 2 = 32 px.
     */
    private val additionalHorizontalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        ((resources.getDimensionPixelSize(DimenIds.interaction_quiz_answer_check_icon_size) -
                resources.getDimensionPixelSize(DimenIds.interaction_small_padding)) * 2)
    }

    private val additionalVerticalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(DimenIds.interaction_quiz_answer_margin_vertical) +
                resources.getDimensionPixelSize(DimenIds.interaction_quiz_answer_padding_vertical)
    }

    /**
     * Content is measured once with the fixed width and unbounded height so measuredHeight is
     * known before the first show, which showPopup needs to place it.
     */
    private val popup by lazy(LazyThreadSafetyMode.NONE) {
        PopupWindow(context).apply {
            contentView = context.layoutInflater.inflate(LayoutIds.layout_quiz_popup, null, false)
            width = resources.getDimensionPixelSize(DimenIds.interaction_quiz_popup_width)
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )

            animationStyle = StyleResIds.QuizPopupAnimationStyle
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * AUTHOR calls enableInput on the question field, WATCHER disables it, and other roles leave
     * it unchanged.
     */
    override fun show() {
        when (userRole) {
            ViewerRole.AUTHOR -> hideKeyboard()
            ViewerRole.WATCHER -> disableInput()
            else -> { /** no operation*/ }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        quizQuestionEditView.addTextChangedListener(limitedTextWatcher)
    }

    /**
     * Cancels the pending auto-dismiss and closes the popup so neither outlives the window; the
     * listener is dropped so no more submit-state callbacks go out.
     */
    override fun onDetachedFromWindow() {
        handler.removeCallbacks(dismissRunnable)
        popup.dismiss()

        quizQuestionEditView.removeTextChangedListener(limitedTextWatcher)
        super.onDetachedFromWindow()
        interactionListener = null
    }

    /**
     * Checks run in order: missing question, then fewer than two answers, each reporting a string
     * resource through doOnFailure. If an empty answer remains, the adapter's answers list is
     * resubmitted with item animations off, and success is posted only after that list is
     * committed.
     */
    override fun requestInput(doOnSuccess: () -> Unit, doOnFailure: (msg: String) -> Unit) {
        when {
            quizQuestionEditView.text.isNullOrEmpty() -> {
                doOnFailure(context.getString(StringIds.interaction_err_no_question))
            }
            quizAdapter.hasFewerThanTwoAnswers() -> {
                doOnFailure(context.getString(StringIds.interaction_quiz_err_small_count))
            }
            quizAdapter.hasEmptyAnswer() -> {
                answersRecyclerView.itemAnimator = null
                quizAdapter.submitList(quizAdapter.answers) {
                    post(doOnSuccess)
                }
            }
            else -> {
                doOnSuccess.invoke()
            }
        }
    }

    override fun hide() {
        quizQuestionEditView.clearInput()
        quizAdapter.refreshVisibleHolders(answersRecyclerView)
    }

    private fun hideKeyboard() {
        quizQuestionEditView.enableInput()
    }

    private fun disableInput() {
        quizQuestionEditView.isEnabled = false
    }

    /**
     * Reports true only when at least two answers exist and the question text is non-empty; does
     * nothing until a listener is set.
     */
    private fun updateSubmitState() {
        val listener = interactionListener ?: return
        listener.onVisibilityChanged(!quizAdapter.hasFewerThanTwoAnswers() && !quizQuestionEditView.text.isNullOrEmpty())
    }

    /**
     * Each default string becomes a placeholder answer with a new id from quizIdProvider.
     */
    private fun loadDefaultAnswers(): List<QuizParams> {
        return resources.getStringArray(ArrayResourceIds.interaction_quiz_default_answers)
            .map {
                QuizParams(
                    id = quizIdProvider.duration,
                    text = it,
                    isPlaceholder = true,
                )
            }
    }

    /**
     * showAsDropDown places the popup below its anchor, so subtracting anchor height plus popup
     * height lifts it above the first answer, and the vertical margin plus padding lowers it back.
     * For example, child 120, popup 80 and offset 24 give y = −176, so the popup ends 24 px below
     * the answer's top edge. It closes itself after 5 seconds.
     */
    private fun showPopup() {
        emptyQuiz = false
        val answersRecyclerViewFirsChild = answersRecyclerView.get(0)
        val x = additionalHorizontalOffset
        val y: Int =
            -(answersRecyclerView.get(0).height + popup.contentView.measuredHeight) + additionalVerticalOffset

        popup.showAsDropDown(answersRecyclerViewFirsChild, x, y)
        handler.postDelayed(dismissRunnable, 5000L)
    }

    private fun setupViewWithParams(element: InteractiveElement.Quiz) {
        element.appearanceParams?.let(::applyAppearance)

        // No stored answers means the default set is shown and the popup hint is armed.
        val answersToShow: List<QuizParams> = if (element.answers.isEmpty()) {
            emptyQuiz = true
            loadDefaultAnswers()
        } else {
            element.answers.map {
                QuizParams(
                    id = it.id,
                    text = it.text,
                    isSelected = it.isSelected
                )
            }
        }

        quizAdapter.submitList(answersToShow)
        answersRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@QuizView.context)
            overScrollMode = OVER_SCROLL_NEVER
            adapter = quizAdapter
            itemAnimator = AnswerItemAnimator()
            // views of type 0 are not kept in the pool
            recycledViewPool.setMaxRecycledViews(0, 0)
        }
        // An empty question shows the hint text; the field's existing text is not cleared.
        if (element.question.isEmpty()) {
            quizQuestionEditView.hint = context.getString(StringIds.interaction_quiz_hint)
        } else {
            quizQuestionEditView.setText(element.question)
        }
        // Refreshes the listener after the new question and answers are in place.
        updateSubmitState()
    }

    /**
     * A solid background is drawn as a gradient with the same start and end color. The background
     * is mutated first so changing its colors does not touch other drawables that share its state.
     * The params are kept for getParams.
     */
    private fun applyAppearance(v: InteractionOnVideoAppearanceParams) {
        val (startColor, endColor) = when (val type = v.bgType) {
            is InteractionBackground.Gradient -> type.startColorResId to type.endColorResId
            is InteractionBackground.Solid -> type.colorResId to type.colorResId
        }
        (quizQuestionEditView.background.mutate() as GradientDrawable).colors =
            intArrayOf(ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor))

        quizQuestionEditView.setTextColor(ContextCompat.getColor(context, v.textColor))
        quizQuestionEditView.setHintTextColor(ContextCompat.getColor(context, v.hintTextColor))
        appearanceParams = v
    }

    /**
     * Shrinks the view to 90% over 150 ms, swaps the appearance when that ends, then scales back
     * to full size over another 150 ms.
     */
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        clearAnimation()

        val scaleOutFast = animateScale(0.9f)

        arrayOf(scaleOutFast).playTogetherWithCallbacks(150L, {}, onAnimationEnd = {
            applyAppearance(params)

            val scaleIn = animateScale(1f)

            arrayOf(scaleIn).playTogetherWithCallbacks(150L, {}, {}, 0L, animationInProgressCallback = {})
        }, 0L, animationInProgressCallback = {})
    }

    override fun setOnInteractionReadyListener(listener: VisibilityListener) {
        interactionListener = listener
    }

    /**
     * Serves as an id generator through the DurationProvider interface; AtomicLong keeps each id
     * unique even across threads.
     */
    private class AtomicQuizIdProvider(counterStart: Long) : DurationProvider {
        private val counter = AtomicLong(counterStart)
        override fun getDuration(): Long = counter.incrementAndGet()
    }

    private class LimitedTextWatcher(
        private val quizView: QuizView,
        editText: AppCompatEditText,
        maxLines: Int
    ) : MaxLinesTextWatcher(editText, maxLines) {

        /**
         * Keeps the line limit from the base watcher and also re-evaluates submit readiness on
         * every question edit.
         */
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            super.onTextChanged(p0, p1, p2, p3)
            quizView.updateSubmitState()
        }
    }

    /**
     * Custom animation: an added item slides into place while fading in
     * */
    inner class AnswerItemAnimator : DefaultItemAnimator() {
        /**
         * Only a type-2 row finishing its add animation while default answers are loaded triggers
         * the hint popup.
         */
        override fun onAddFinished(viewHolder: RecyclerView.ViewHolder) {
            if (viewHolder.itemViewType == 2 && emptyQuiz) {
                showPopup()
            }
        }

        /**
         * Starts the row transparent and raised by the configured distance, then slides it down
         * and fades it in together over quizAnimDuration. It reports the add finished when both
         * end. Returning false tells RecyclerView no later runPendingAnimations call is needed,
         * because the animation already started here.
         */
        override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
            val translateY = holder.itemView.resources.getDimension(DimenIds.interaction_animation_vertical_translate)

            holder.itemView.apply {
                alpha = 0f
                translationY = -1 * translateY
            }
            arrayOf(
                holder.itemView.createSlideByAnimator(translateY),
                holder.itemView.createFadeAnimator(1f)
            ).playTogetherWithCallbacks(
                quizAnimDuration,
                onAnimationEnd = { dispatchAddFinished(holder) })
            return false
        }
    }

    companion object {
        private const val quizAnimDuration = 250L
    }
}
