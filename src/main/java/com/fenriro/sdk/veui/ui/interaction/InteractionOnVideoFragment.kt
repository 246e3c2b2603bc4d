/*
 * Hosts the editor screen where an author builds or edits one interactive element (question, quiz,
 * poll or interest) laid over a video. In onViewCreated, setupButtons inflates the matching widget
 * and stores it in interactionOnVideoCallback. setupInteractionView then wires the appearance
 * pager or the interest list to that widget. The first keyboard height update sets the bottom
 * margins and plays the entry animation once. Done validates input, captures the widget as a
 * bitmap, hands it to the shared EditorViewModel and leaves through the back dispatcher; Cancel
 * plays the exit animation and leaves without changing any effect. The isCancelling, isFirstLayout
 * and lastWindowInsets fields carry state between these callbacks.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.extensions.createFadeAnimator
import com.fenriro.sdk.core.ui.extensions.createFadeAnimators
import com.fenriro.sdk.core.ui.extensions.createSlideByAnimator
import com.fenriro.sdk.core.ui.extensions.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.core.ui.extensions.setMargins
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.InteractionType
import com.fenriro.sdk.editor.model.InteractiveElement
import com.fenriro.sdk.editor.model.InterestData
import com.fenriro.sdk.editor.model.ViewerRole
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.BaseFragment
import com.fenriro.sdk.veui.ui.InterestsAdapter
import com.fenriro.sdk.veui.ui.ItemsProvider
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.ControllableWidget
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuestionView
import com.fenriro.sdk.veui.ui.widget.QuizView
import com.fenriro.sdk.viewext.animateScale
import com.fenriro.sdk.viewext.appendIf
import com.fenriro.sdk.viewext.getInputMethodManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its widget's VisibilityListener, which dims the done button, and its TitleListener,
 * which feeds typed text into the interest search.
 */
internal class InteractionOnVideoFragment : BaseFragment(), VisibilityListener, TitleListener {

    companion object {
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        /**
         * A null uuid means a new interaction, whose type is then read from the editor view
         * model's interactionEvents instead of from an existing effect.
         */
        fun newInstance(uuid: ParcelUuid?): InteractionOnVideoFragment =
            InteractionOnVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_EFFECT_UUID, uuid)
                }
            }
    }

    /**
     * Guards Done and Cancel so that only one exit animation starts; hideInteractionViews resets
     * it after the back press has been dispatched.
     */
    private var isCancelling: Boolean = false
    /**
     * Stays true until the first applyBottomMargin call; while true the done button alpha is
     * forced to 0, and that first call plays showInteractionView.
     */
    private var isFirstLayout = true
    /**
     * Set by the window insets callbacks and read through windowInsetTop, so any show or hide
     * animation run before insets arrive throws on this lateinit.
     */
    private lateinit var lastWindowInsets: WindowInsets
    private val editorViewModel by sharedViewModel<EditorViewModel>()

    private val interactionViewModel by viewModel<InterestViewModel>()

    /**
     * Resolves the uuid argument to an existing effect, giving null when there is no uuid, no
     * match, or an effect of another kind. When non-null, its params prefill the widget and the
     * effect is removed before the new bitmap effect is added.
     */
    private val initialEffect: ObjectEffect.InteractionEffect? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>(EXTRA_EFFECT_UUID)?.let { uuid ->
            editorViewModel.findEffect(uuid)
        } as? ObjectEffect.InteractionEffect
    }

    private lateinit var interactionOnVideoCallback: ControllableWidget
    override val layoutId: Int
        get() = R.layout.fragment_editor_interaction_on_video

    /**
     * Reads the lateinit widget, so it must not be touched before createInteractionView assigns
     * it; after the first read the value is fixed for this fragment.
     */
    private val isQuestionMode: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is QuizView || interactionOnVideoCallback is QuestionView
    }

    private val isInterestMode: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is InterestView
    }

    private val router: ItemsProvider by inject()

    /**
     * createDefaultParams takes element 0 of this list for QUESTION and QUIZ, so an empty list
     * throws there.
     */
    private val questions: List<InteractionOnVideoAppearanceParams> by lazy(LazyThreadSafetyMode.NONE) {
        router.getItems()
    }

    /**
     * Subtracts the horizontal padding on both sides from the screen width, then divides by one
     * slot (item size plus a margin on each side) using integer division. Example: 1080 − 2·16 =
     * 1048, and 1048 / (40 + 2·8) = 18 slots, which is passed to the adapter.
     */
    private fun computeColorItemWidth(): Int {
        return (resources.displayMetrics.widthPixels
                - resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding) * 2) /
                (resources.getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin) * 2 + resources.getDimensionPixelSize(
                    R.dimen.editor_text_color_item_size
                ))
    }

    /**
     * Picking an appearance in the pager pushes it straight into the widget.
     */
    private val drawableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InteractionAppearanceAdapter(questions, computeColorItemWidth()).apply {
            setOnColorSelected {
                interactionOnVideoCallback.setAppearanceParams(it)
            }
        }
    }

    /**
     * Clicking a search result replaces the widget params with a new Interest element that wraps
     * the clicked item.
     */
    private val interestAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InterestsAdapter().apply {
            onItemClickListener = {
                interactionOnVideoCallback.setParams(InteractiveElement.Interest(it))
            }
        }
    }

    override val insetsTargets: Sequence<View> = emptySequence()

    // The first keyboard height update may arrive before the window insets are known
    override val keyboardHeightListener: (Int) -> Unit = {
        if (!this::lastWindowInsets.isInitialized) {
            // Insets are still unknown here, so the margin is applied only inside the insets
            // callback, after they are stored; the entry animation it may trigger reads
            // windowInsetTop.
            requireView().doOnApplyWindowInsets { insets ->
                lastWindowInsets = insets
                applyBottomMargin(it)
            }
        } else {
            applyBottomMargin(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so back presses reach backCallback, including the one
        // that hideInteractionViews fires itself.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stores insets early so that windowInsetTop is ready for the slide distances of the
        // animations.
        requireView().doOnApplyWindowInsets { insets ->
            lastWindowInsets = insets
        }
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onViewCreated")
        // Must run before the next line, because it creates and assigns the widget that show() is
        // called on.
        setupButtons()
        interactionOnVideoCallback.show()
    }

    override fun onTitleChanged(title: String) {
        // Search results come back through observeInterestData and fill the interest list.
        interactionViewModel.search(title)
    }
    override fun onVisibilityChanged(isVisible: Boolean) {
        updateDoneButtonAlpha(isVisible)
    }

    /**
     * Tells the fragment tagged "EditorFragment" that its layout is ready, then pops this
     * fragment; the cast assumes that tag resolves to a BaseLayoutFragment.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            (parentFragmentManager.findFragmentByTag("EditorFragment") as BaseLayoutFragment).onLayoutReady()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Fixed order, cancel then done; the animation helpers treat both buttons the same way.
     */
    private val doneCancelButtons by lazy(LazyThreadSafetyMode.NONE) {
        listOf<TextView>(
            requireView().findViewById(R.id.editorInteractionCancelBtn),
            requireView().findViewById(R.id.editorInteractionDoneBtn),
        )
    }

    /**
     * Target alpha of the done button at entry: a new interaction that is not a poll starts dimmed
     * at 0.5, while polls and edited effects start at 1.0.
     */
    private val dimAlpha by lazy(LazyThreadSafetyMode.NONE) {
        if (initialEffect == null) {
            if (interactionOnVideoCallback !is PollView) {
                0.5f
            } else {
                1.0f
            }
        } else {
            1.0f
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStart")
        // Asks for the soft keyboard when the fragment starts; onStop hides it using the view's
        // window token.
        context?.also {
            getInputMethodManager(it)
                ?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "InteractionOnVideoFragment - onStop")
        context?.also {
            getInputMethodManager(it)
                ?.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    private fun createInteractionView(): View? {
        // An edited effect's own type takes precedence over the editor's current interaction
        // event; a null or unknown type throws.
        val interactionType = initialEffect?.params?.type
            ?: editorViewModel.interactionEvents.value?.value

        val view = when (interactionType) {
            InteractionType.QUESTION -> R.layout.view_interaction_question
            InteractionType.QUIZ -> R.layout.view_interaction_quiz
            InteractionType.POLL -> R.layout.view_interaction_poll
            InteractionType.INTEREST -> R.layout.view_interaction_interest
            else -> throw IllegalStateException("Invalid Interaction view type")
        }.let {
            // Inflates with the container as parent only to get layout params (attachToRoot is
            // false); setupButtons adds the view.
            requireContext().layoutInflater.inflate(
                it,
                requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer),
                false
            )
        }

        // Every one of these layouts must have a ControllableWidget root, or this cast throws.
        interactionOnVideoCallback = view as ControllableWidget
        interactionOnVideoCallback.userRole = ViewerRole.AUTHOR
        interactionOnVideoCallback.setOnInteractionReadyListener(this)
        // Existing params are kept when editing; otherwise defaults for the type are used.
        interactionOnVideoCallback.setParams(initialEffect?.params ?: createDefaultParams())

        return view
    }

    private fun createDefaultParams(): InteractiveElement {
        val interactionType: InteractionType? = initialEffect?.params?.type
            ?: editorViewModel.interactionEvents.value?.value

        // Same type resolution as createInteractionView, so the two always agree on the widget
        // kind.
        return when (interactionType) {
            InteractionType.QUESTION -> InteractiveElement.Question(
                appearance = questions[0]
            )

            InteractionType.QUIZ -> InteractiveElement.Quiz(
                appearance = questions[0]
            )

            InteractionType.POLL -> InteractiveElement.Poll()
            InteractionType.INTEREST -> InteractiveElement.Interest(InterestData(""))
            else -> throw IllegalStateException("Unknown interaction type")
        }
    }

    private fun setupButtons() {
        // createInteractionView either returns a view or throws, so this block always runs.
        createInteractionView()?.also {
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).addView(it)
            setupInteractionView()
        }
        requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn).setThrottledClickListener {
            // The widget validates its own input. Success proceeds once, guarded by isCancelling;
            // failure shows the message in a toast offset by the done button's height and shakes
            // the container.
            interactionOnVideoCallback.requestInput(
                doOnSuccess = {
                    if (!isCancelling) {
                        isCancelling = true
                        onInteractionReady()
                    }
                },
                doOnFailure = { errorMessage ->
                    context?.also { ctx ->
                        ctx.showToast(
                            errorMessage,
                            requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn).height
                        )
                    }
                    shakeInvalidView()
                }
            )
        }
        requireView().findViewById<TextView>(R.id.editorInteractionCancelBtn).setThrottledClickListener {
            if (!isCancelling) {
                isCancelling = true
                hideInteractionView()
            }
        }
    }

    private fun setupInteractionView() {
        // Question and quiz use the appearance pager and preselect the current appearance;
        // interest registers this fragment for query changes and shows results in a horizontal
        // list. Poll needs neither.
        when (interactionOnVideoCallback) {
            is QuestionView,
            is QuizView -> {
                requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).apply {
                    adapter = drawableAdapter
                }
                interactionOnVideoCallback.getParams().appearanceParams?.also {
                    drawableAdapter.selectColor(it)
                }
            }
            is InterestView -> {
                (interactionOnVideoCallback as InterestView).setQueryListener(this)
                observeInterestData()
                requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView).apply {
                    layoutManager =
                        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    clearOnScrollListeners()
                    adapter = interestAdapter
                }
            }
        }
    }

    private fun observeInterestData() {
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed.
        interactionViewModel.getResults()
            .toMediatorLiveData()
            .observe(viewLifecycleOwner) { interestData ->
                handleInterestData(interestData)
            }
    }

    private fun handleInterestData(state: InterestState) {
        when (state) {
            is InterestState.Success -> interestAdapter.submitList(state.interests)
            is InterestState.Failure -> Log.w("VEFragmentsFlow", "Interest search failed", state.exception)
        }
    }

    private fun updateDoneButtonAlpha(isEnable: Boolean) {
        // Stays invisible before the first layout so the entry animation can fade it in; after
        // that it is 1.0 when enabled and 0.5 when not.
        requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn).alpha =
            if (isFirstLayout) 0.0f else if (isEnable) 1.0f else 0.5f
    }

    /**
     * Used as the slide distance in pixels for every show and hide animation.
     */
    private val windowInsetTop: Float
        get() = lastWindowInsets.systemWindowInsetTop.toFloat()

    fun onInteractionReady() {
        interactionOnVideoCallback.hide()
        // Posting to the root view defers the capture and exit animation to a later pass of the
        // main thread, after hide() has run.
        requireView().findViewById<ConstraintLayout>(R.id.editorRootView).post {
            animateOutWithCapture()
        }
    }

    /**
     * Both the pager and the list get keyboard height plus a fixed margin, whichever of them is in
     * use. Example: keyboard 800 and margin 24 give a bottom margin of 824.
     */
    private fun applyBottomMargin(bottomMargin: Int) {
        requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).apply {
            setMargins(
                bottom = bottomMargin + resources.getDimensionPixelSize(R.dimen.interaction_bottom_margin)
            )
        }
        requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView).apply {
            setMargins(
                bottom = bottomMargin + resources.getDimensionPixelSize(R.dimen.interaction_bottom_margin)
            )
        }
        // Runs the entry animation only on the first call, then flips the flag so later keyboard
        // changes only move the margins.
        if (isFirstLayout) {
            showInteractionView()
            isFirstLayout = !isFirstLayout
        }
    }

    /**
     * Hides the remaining controls, then dispatches back, which backCallback turns into a pop;
     * isCancelling is reset only after that dispatch.
     */
    private fun hideInteractionViews() {
        if (isQuestionMode) {
            requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).visibility = View.GONE
        }

        if (isInterestMode) {
            requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView).visibility = View.GONE
        }

        doneCancelButtons.forEach {
            it.visibility = View.GONE
        }
        requireActivity().onBackPressed()
        isCancelling = false
    }

    /**
     * Mirrors the entry animation: the buttons fade to 0 and slide by −top, while the pager or
     * list (only in its mode) fades out and slides by +top. Example: top 80 moves the buttons by
     * −80 and the pager by +80.
     */
    private fun buildHideAnimators(): Array<ValueAnimator> {
        val slideOffset = -1 * windowInsetTop
        return doneCancelButtons.createFadeAnimators(0f)
            .plus(doneCancelButtons.map {
                it.createSlideByAnimator(slideOffset)
            }.toTypedArray())
            .appendIf(
                isQuestionMode,
                requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager)
                    .createFadeAnimator(1f, 0f),
                requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager)
                    .createSlideByAnimator(windowInsetTop)
            )
            .appendIf(
                isInterestMode,
                requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
                    .createFadeAnimator(1f, 0f),
                requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
                    .createSlideByAnimator(windowInsetTop)
            )
    }

    /**
     * Cancel path: the container scales to 0 and fades out together with the other hide animators
     * over 250 ms. At the end it becomes GONE and the screen exits without adding or removing any
     * effect.
     */
    private fun hideInteractionView() {
        arrayOf(
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer)
                .animateScale(0f),
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer)
                .createFadeAnimator(1f, 0f)
        )
            .plus(buildHideAnimators())
            .playTogetherWithCallbacks(
                duration = 250L,
                onAnimationEnd = {
                    requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).visibility =
                        View.GONE
                    hideInteractionViews()
                }
            )
    }

    /**
     * Scales and fades the container in, fades cancel to 1 and done to dimAlpha, and slides the
     * buttons by +top and the pager or list by −top, with overshoot, over 250 ms. Views are made
     * visible at animation start so they can be seen while they move.
     */
    private fun showInteractionView() {
        arrayOf(
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer)
                .animateScale(1f),
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer)
                .createFadeAnimator(0f, 1f)
        )
            .plus(
                requireView().findViewById<TextView>(R.id.editorInteractionCancelBtn)
                    .createFadeAnimator(0f, 1f)
            )
            .plus(
                requireView().findViewById<TextView>(R.id.editorInteractionDoneBtn)
                    .createFadeAnimator(0f, dimAlpha)
            )
            .plus(windowInsetTop.let { slideOffset ->
                doneCancelButtons.map {
                    it.createSlideByAnimator(slideOffset)
                }.toTypedArray()
            })
            .appendIf(
                isQuestionMode,
                requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager)
                    .createFadeAnimator(0f, 1f),
                requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager)
                    .createSlideByAnimator(windowInsetTop * -1f)
            )
            .appendIf(
                isInterestMode,
                requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
                    .createFadeAnimator(0f, 1f),
                requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
                    .createSlideByAnimator(-1f * windowInsetTop)
            )
            .playTogetherWithCallbacks(
                duration = 250L,
                onAnimationStart = {
                    requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).visibility =
                        View.VISIBLE
                    if (isQuestionMode) {
                        requireView().findViewById<ViewPager>(R.id.editorInteractionDrawableViewPager).visibility =
                            View.VISIBLE
                    }
                    if (isInterestMode) {
                        requireView().findViewById<RecyclerView>(R.id.interactionInterestRecyclerView).visibility =
                            View.VISIBLE
                    }
                    doneCancelButtons.forEach {
                        it.visibility = View.VISIBLE
                    }
                },
                interpolator = OvershootInterpolator()
            )
    }

    /**
     * Done path: fades the fade view to 0 and slides the container by +top alongside the hide
     * animators.
     */
    private fun animateOutWithCapture() {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.editorInteractionFadeView)
                .createFadeAnimator(0.0f),
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer)
                .createSlideByAnimator(windowInsetTop)
        )
            .plus(buildHideAnimators())
            .playTogetherWithCallbacks(
                duration = 250L,
                onAnimationEnd = {
                    initialEffect?.let {
                        // The old effect is removed before the new one is added, so an edit
                        // replaces the effect instead of duplicating it.
                        editorViewModel.removeEffect(it)
                    }
                    editorViewModel.addBitmapEffect(
                        requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).x,
                        requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer).y,
                        captureInteractionBitmap(),
                        interactionOnVideoCallback.getParams()
                    )
                    hideInteractionViews()
                }
            )
    }

    /**
     * Draws the widget's current frame into a new ARGB_8888 bitmap; the widget must already be
     * laid out.
     */
    private fun captureInteractionBitmap(): Bitmap {
        return (interactionOnVideoCallback as View).drawToBitmap(Bitmap.Config.ARGB_8888)
    }

    private fun shakeInvalidView() {
        // Rocks the container through rotation keyframes 0, −10, 10 and 0 degrees to flag invalid
        // input.
        ObjectAnimator.ofFloat(
            requireView().findViewById<FrameLayout>(R.id.editorInteractionViewContainer),
            View.ROTATION,
            0f, -10f, 10f, 0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = resources.getInteger(R.integer.interaction_invalid_animation_duration).toLong()
        }.start()
    }
}
