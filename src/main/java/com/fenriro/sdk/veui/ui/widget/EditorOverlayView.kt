/*
 * Hosts the video editor overlay. It inflates one layout, wires its buttons, lists and timeline to
 * an EditorCallback, and switches panels through a small integer state machine. setState first
 * plays the exit animation for the current viewState, then stores the new value and lets
 * onStateEntered play the enter animation, so every state change passes through both halves. Child
 * views are looked up once and kept in viewCache by findCachedView, which nearly every method goes
 * through. One shared click timestamp debounces the buttons and, through onInterceptTouchEvent,
 * also keeps touches from children for the same interval. effectApplying blocks confirm, back and
 * effect-list scrolling while an effect is being applied.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.effect.CheckableArEffect
import com.fenriro.sdk.core.gl.Viewport
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.AnimationDuration
import com.fenriro.sdk.core.ui.DurationConfig
import com.fenriro.sdk.core.ui.EffectsAdapter
import com.fenriro.sdk.core.ui.extensions.createFadeAnimators
import com.fenriro.sdk.core.ui.extensions.createSlideByAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideInAnimator
import com.fenriro.sdk.core.ui.extensions.createSlideOutAnimator
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.playTogetherWithCallbacks
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.core.ui.widget.WaitDialogView
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.TimelineEntryPosition
import com.fenriro.sdk.viewext.animateScale
import com.fenriro.sdk.ve.thumbs.ThumbCollector
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.EffectsAdapter as VisualEffectsAdapter

import java.util.ArrayList
import java.util.Stack

/**
 * Single High Level view, which controls all editor's and preview's View
 */
class EditorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the user actions the overlay forwards. Every call goes through the nullable
     * callback property, so with no callback set a button tap still changes viewState and runs the
     * animations, but nothing is reported.
     */
    interface EditorCallback {
        fun onProgressChanged(progress: Int)
        fun onTimelineTrackingStopped()
        fun onNextClicked()
        fun onBackClicked()
        fun onTextClicked()
        fun onInteractionsClicked()
        fun onPixelateClicked()
        fun onStickersClicked()
        fun onMusicClicked()
        fun onEffectReverted(id: Int)
        fun onEffectApplied(id: Int)
        fun onColorEffectClicked(effect: CheckableArEffect)
        fun onEffectSelected(id: Int)
        fun onPlaybackToggled()
        fun onEffectUndone()
        fun onBackViewClicked()
    }

    /** View states of the overlay. */
    private object ViewState {
        /**
         * DEFAULT is the starting value of viewState. VISUAL_EFFECTS, TIME_EFFECTS and
         * MASK_EFFECTS share the timeline panel, COLOR_EFFECTS uses the LUT list panel, and
         * BOARD_EDITING and COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS only fade the editor options.
         */
        const val DEFAULT = 100
        const val COLOR_EFFECTS = 101
        const val VISUAL_EFFECTS = 102
        const val TIME_EFFECTS = 103
        const val BOARD_EDITING = 106
        const val COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS = 107
        const val MASK_EFFECTS = 108
    }

    /** Effect group ids reported to [EditorCallback]. */
    private object EffectStateController {
        /**
         * The same id is sent when a panel opens (onEffectSelected) and again when it is confirmed
         * or cancelled. mapStateToEffectId turns a ViewState back into one of these ids.
         */
        const val STATE_LUTS = 1000
        const val STATE_MASK = 1001
        const val STATE_VISUAL = 2001
        const val STATE_TIME = 2002
    }

    var callback: EditorCallback? = null
    /**
     * Changed only through setState. Callers change it through setState or the helpers built on
     * it, so that the exit and enter animations run.
     */
    var viewState: Int = ViewState.DEFAULT
        private set

    /**
     * Written only by the default animationInProgressCallback, so replacing that callback stops
     * this flag from updating. onTouchEvent reads this flag for its outside-tap check.
     */
    private var animationInProgress = false

    /**
     * Keyed by view id and filled by findCachedView. Only views that were found are stored, so an
     * id that is not in the layout is looked up again on every call.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Kept so that a new fade of the editor options can stop the previous one before it starts.
     * The action-view fades are not stored here.
     */
    private var optionsAnimatorSet: AnimatorSet? = null
    /**
     * Set from outside through setEffectApplying. While it is true, done and cancel from the
     * playback controller are ignored and the effects list refuses horizontal scrolling.
     */
    private var effectApplying = false
    private val colorEffectsAdapter = EffectsAdapter(R.layout.item_editor_lut)
    private val visualEffectsAdapter = VisualEffectsAdapter()
    /**
     * The milliseconds of this duration form the debounce window that isClickAllowed checks for
     * both button clicks and touch interception.
     */
    private var debounceConfig: AnimationDuration = DurationConfig.INSTANCE.duration
    /**
     * elapsedRealtime of the last accepted debounced click. Rejected taps leave it unchanged, so
     * they do not extend the window.
     */
    private var _lastClickTime: Long = 0

    /**
     * Reused by onTouchEvent so that no Rect is allocated per touch event.
     */
    private val hitRect = Rect()

    /**
     * Assigned once in init from the editor_icon_back attribute, falling back to ic_default. The
     * back text view and the config viewer close button both use it.
     */
    private val backIconRes: Int

    /**
     * Unsynchronized lazy, so it is meant to be first read on the UI thread. It resolves through
     * findCachedView, so it must not be read before init has inflated the layout.
     */
    private val actionViewsLazy = lazy(LazyThreadSafetyMode.NONE) {
        listOf(findCachedView<EditorActionsView>(R.id.editorActionsView), findCachedView<View>(R.id.editorBackView))
    }
    private val actionViews: List<View> by actionViewsLazy

    /**
     * Holds the same two views as actionViews in reverse order, and findCachedView returns the
     * same cached instances for both. A fade of the editor options and a fade of the action views
     * therefore change the alpha and visibility of the very same views.
     */
    private val editorOptionViewsLazy = lazy(LazyThreadSafetyMode.NONE) {
        mutableListOf(findCachedView<View>(R.id.editorBackView), findCachedView<EditorActionsView>(R.id.editorActionsView))
    }
    private val editorOptionViews: List<View> by editorOptionViewsLazy

    /**
     * The views whose clickability setNavigationClickable switches off for the length of each
     * panel animation. The back view is included, so back cannot be tapped while a panel slides.
     */
    private val navigationButtonViewsLazy = lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findCachedView<TitledImageView>(R.id.editorVisualEffectsBtn),
            findCachedView<TitledImageView>(R.id.editorMaskEffectsBtn),
            findCachedView<TitledImageView>(R.id.editorTimeEffectsBtn),
            findCachedView<TitledImageView>(R.id.editorLutsEffectsBtn),
            findCachedView<TitledImageView>(R.id.editorMusicBtn),
            findCachedView<TextView>(R.id.editorNextButton),
            findCachedView<TitledImageView>(R.id.editorStickersBtn),
            findCachedView<TitledImageView>(R.id.editorTextBtn),
            findCachedView<TitledImageView>(R.id.editorInteractionsBtn),
            findCachedView<View>(R.id.editorBackView),
            findCachedView<TitledImageView>(R.id.editorPixelateEffectsBtn),
        )
    }
    private val navigationButtonViews: List<View> by navigationButtonViewsLazy

    init {
        // Inflation must come first, because every findCachedView call below and in the setup
        // helpers reads children of this layout.
        context.layoutInflater.inflate(R.layout.view_editor_overlay, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.EditorOverlayView)
        backIconRes = array.getResourceId(R.styleable.EditorOverlayView_editor_icon_back, R.drawable.ic_default)
        // A resource id of 0 means the attribute was not set. In that case the gradient image
        // keeps the visibility given by the layout.
        var resId = array.getResourceId(R.styleable.EditorOverlayView_editor_gradient_top, 0)
        if (resId != 0) {
            findCachedView<AppCompatImageView>(R.id.editorTopFadeGradient).apply {
                setImageResource(resId)
                visibility = View.VISIBLE
            }
        }
        resId = array.getResourceId(R.styleable.EditorOverlayView_editor_gradient_bottom, 0)
        if (resId != 0) {
            findCachedView<AppCompatImageView>(R.id.editorBottomFadeGradient).apply {
                setImageResource(resId)
                visibility = View.VISIBLE
            }
        }
        // One Drawable instance is set on both effect panels. When the attribute is missing,
        // getDrawable gives null and both panels end up with no background.
        val background = array.getDrawable(R.styleable.EditorOverlayView_editor_effects_parent_view_background)
        findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).background = background
        findCachedView<LinearLayout>(R.id.editorColorEffectsParentView).background = background
        array.recycle()
        // The setup calls attach listeners and adapters. onStateEntered then runs the DEFAULT
        // enter step, which fades the action views in and shows the editor options.
        setupPlaybackController()
        setupBackButton()
        setupColorEffectsRecycler()
        bindEditorButtons()
        setupVisualEffectsRecycler()
        onStateEntered()
        // Goes through the override below, so a wrapper listener is installed even for null. On
        // Android, setting a click listener also makes the view clickable, so taps that reach this
        // overlay are consumed by it.
        setOnClickListener(null)
    }

    /**
     * Each panel button sets the new state before calling the callback, so when onEffectSelected
     * runs, viewState already names the opened panel. All debounced buttons share one timestamp,
     * so a second button tapped within the window is dropped.
     */
    private fun bindEditorButtons() {
        findCachedView<TitledImageView>(R.id.editorVisualEffectsBtn).setDebouncedClickListener {
            setState(ViewState.VISUAL_EFFECTS)
            callback?.onEffectSelected(EffectStateController.STATE_VISUAL)
        }
        findCachedView<TitledImageView>(R.id.editorMaskEffectsBtn).setDebouncedClickListener {
            setState(ViewState.MASK_EFFECTS)
            callback?.onEffectSelected(EffectStateController.STATE_MASK)
        }
        findCachedView<TitledImageView>(R.id.editorTimeEffectsBtn).setDebouncedClickListener {
            setState(ViewState.TIME_EFFECTS)
            callback?.onEffectSelected(EffectStateController.STATE_TIME)
        }
        findCachedView<TitledImageView>(R.id.editorLutsEffectsBtn).setDebouncedClickListener {
            setState(ViewState.COLOR_EFFECTS)
            callback?.onEffectSelected(EffectStateController.STATE_LUTS)
        }
        findCachedView<TitledImageView>(R.id.editorMusicBtn).setDebouncedClickListener { callback?.onMusicClicked() }
        findCachedView<TextView>(R.id.editorNextButton).apply {
            isActivated = true
            setDebouncedClickListener { callback?.onNextClicked() }
        }
        findCachedView<TitledImageView>(R.id.editorStickersBtn).setDebouncedClickListener { callback?.onStickersClicked() }
        // The config viewer buttons use the throttled listener instead of the shared debounce, so
        // they never update _lastClickTime.
        findCachedView<TextView>(R.id.editorViewConfigBtn).setThrottledClickListener {
            findCachedView<LinearLayout>(R.id.editorConfigViewerParentView).visibility = View.VISIBLE
        }
        findCachedView<AppCompatImageView>(R.id.editorConfigViewerCloseView).setThrottledClickListener {
            findCachedView<LinearLayout>(R.id.editorConfigViewerParentView).visibility = View.GONE
        }
        // Text and interactions both enter BOARD_EDITING before the callback runs. That state
        // hides the board and fades the editor options out.
        findCachedView<TitledImageView>(R.id.editorTextBtn).setDebouncedClickListener {
            enterBoardEditing()
            callback?.onTextClicked()
        }
        findCachedView<TitledImageView>(R.id.editorInteractionsBtn).setDebouncedClickListener {
            enterBoardEditing()
            callback?.onInteractionsClicked()
        }
        findCachedView<TitledImageView>(R.id.editorPixelateEffectsBtn).setDebouncedClickListener { callback?.onPixelateClicked() }
    }

    /**
     * itemAnimator is cleared so that list changes show up without item animations. Only the plain
     * effect click is forwarded; the variant that carries a position does nothing here.
     */
    private fun setupColorEffectsRecycler() {
        findCachedView<RecyclerView>(R.id.editorColorEffectsRv).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = colorEffectsAdapter
            itemAnimator = null
            colorEffectsAdapter.clickListener = object : EffectsAdapter.OnEffectClickListener {
                override fun onEffectClick(effect: CheckableArEffect) {
                    callback?.onColorEffectClicked(effect)
                }

                override fun onEffectClickAt(effect: CheckableArEffect, position: Int) {
                }
            }
        }
    }

    /**
     * Done confirms the open panel and cancel acts as back. Both return early while effectApplying
     * is true.
     */
    private fun setupPlaybackController() {
        findCachedView<PlaybackControllerView>(R.id.editorEffectsPlaybackView).callback = object : PlaybackControllerView.Callback {
            override fun onPlayClick() {
                callback?.onPlaybackToggled()
            }
            override fun onDoneClick() {
                confirmCurrentState()
            }
            override fun cancel() {
                dispatchBackClick()
            }
        }
    }

    /**
     * The back text view reports onBackViewClicked through its own throttled listener. Unlike the
     * playback controller's cancel, it is not blocked by effectApplying.
     */
    private fun setupBackButton() {
        findCachedView<TextView>(R.id.editorBackView).setCompoundDrawablesRelativeWithIntrinsicBounds(backIconRes, 0, 0, 0)
        findCachedView<AppCompatImageView>(R.id.editorConfigViewerCloseView).setImageResource(backIconRes)
        findCachedView<TextView>(R.id.editorBackView).setThrottledClickListener {
            callback?.onBackViewClicked()
        }
    }

    /**
     * Enter step of DEFAULT. It fades the action views in and sets the editor options visible at
     * once; since both lists hold the same two views, the fade brings their alpha back to 1.
     */
    private fun showEditorControls() {
        animateActionViews(true)
        setEditorOptionsVisible(true)
    }

    /**
     * Before animateColorEffectsShow runs, the LUT panel is offset downward by its own height. If
     * the panel has not been laid out yet, its height is 0 and no offset is applied. The timeline
     * panel is hidden so that only one panel shows.
     */
    private fun prepareColorEffectsPanel() {
        findCachedView<LinearLayout>(R.id.editorColorEffectsParentView).apply {
            translationY = height.toFloat()
        }
        animateColorEffectsShow()
        findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).visibility = View.INVISIBLE
    }

    private fun showEditor() {
        // The timeline opens where the preview is: positions reported in other states reached only the board.
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setProgressPosition(progressPosition)
        animateEditorIn()
    }

    /**
     * Reached only from the playback controller's cancel.
     */
    private fun dispatchBackClick() {
        if (effectApplying) return
        callback?.onBackClicked()
    }

    /**
     * Only the four panel states map to an id. In DEFAULT, BOARD_EDITING or
     * COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS this returns without reporting anything or changing
     * state. onEffectApplied runs before setState, so the callback still sees the panel state.
     */
    private fun confirmCurrentState() {
        if (effectApplying) return
        val id = mapStateToEffectId() ?: return
        callback?.onEffectApplied(id)
        setState(ViewState.DEFAULT)
    }

    /**
     * Example: VISUAL_EFFECTS (102) maps to STATE_VISUAL (2001). DEFAULT and the two option-hiding
     * states give null.
     */
    private fun mapStateToEffectId(): Int? = when (viewState) {
        ViewState.VISUAL_EFFECTS -> EffectStateController.STATE_VISUAL
        ViewState.MASK_EFFECTS -> EffectStateController.STATE_MASK
        ViewState.TIME_EFFECTS -> EffectStateController.STATE_TIME
        ViewState.COLOR_EFFECTS -> EffectStateController.STATE_LUTS
        else -> null
    }

    /**
     * Runs the enter half of a transition for the new viewState; setState has already run the exit
     * half. BOARD_EDITING hides the board with INVISIBLE, so the board keeps its layout space.
     */
    private fun onStateEntered() {
        when (viewState) {
            ViewState.COLOR_EFFECTS -> prepareColorEffectsPanel()
            ViewState.DEFAULT -> showEditorControls()
            ViewState.BOARD_EDITING -> {
                findCachedView<BoardView>(R.id.editorBoardView).visibility = View.INVISIBLE
                animateEditorOptions(false)
            }
            ViewState.COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS -> animateEditorOptions(false)
            ViewState.VISUAL_EFFECTS, ViewState.TIME_EFFECTS, ViewState.MASK_EFFECTS -> showEditor()
        }
    }

    /**
     * When showing, the views become visible at the start so the fade-in can be seen. When hiding,
     * they become INVISIBLE only at the end, after alpha reaches 0. The previous set is cancelled
     * first, so one fade is stopped before the next begins.
     */
    private fun animateEditorOptions(show: Boolean) {
        optionsAnimatorSet?.cancel()
        val targetAlpha = if (show) 1f else 0f
        optionsAnimatorSet = editorOptionViews.createFadeAnimators(targetAlpha).playTogetherWithCallbacks(
            onAnimationStart = {
                if (show) setEditorOptionsVisible(true)
            },
            onAnimationEnd = {
                if (!show) setEditorOptionsVisible(false)
            }
        )
    }

    /**
     * Uses the same visible-at-start, invisible-at-end pattern as animateEditorOptions. This set
     * is neither stored nor cancelled, so a new call does not stop an earlier fade of the same
     * views.
     */
    private fun animateActionViews(show: Boolean) {
        val targetAlpha = if (show) 1f else 0f
        actionViews.createFadeAnimators(targetAlpha).playTogetherWithCallbacks(
            onAnimationStart = {
                if (show) actionViews.forEach { it.visibility = View.VISIBLE }
            },
            onAnimationEnd = {
                if (!show) actionViews.forEach { it.visibility = View.INVISIBLE }
            }
        )
    }

    private fun setNavigationClickable(clickable: Boolean) {
        for (view in navigationButtonViews) {
            view.setClickable(clickable)
        }
    }

    /**
     * Example: with a 300 ms window and a click accepted at 10000 ms, a call at 10250 gives false
     * and one at 10301 gives true. The comparison is strict, so exactly 300 ms later is still
     * blocked.
     */
    private fun isClickAllowed(): Boolean {
        return SystemClock.elapsedRealtime() - _lastClickTime > debounceConfig.milliseconds
    }

    /**
     * The timestamp is updated only when the action actually runs, and before it runs, so a click
     * fired from inside the action is already blocked.
     */
    private fun View.setDebouncedClickListener(action: (View) -> Unit) {
        setOnClickListener {
            if (isClickAllowed()) {
                _lastClickTime = SystemClock.elapsedRealtime()
                action(it)
            }
        }
    }

    /**
     * Exit step of COLOR_EFFECTS. It slides the LUT panel over 250 ms and fades the action views
     * back in at the start. At the end it turns board gestures back on, which
     * animateColorEffectsShow had turned off. Navigation is not clickable during the slide.
     */
    private fun animateColorEffectsHide() {
        val parent = findCachedView<LinearLayout>(R.id.editorColorEffectsParentView)
        val animation = parent.createSlideInAnimator()
        arrayOf(animation).playTogetherWithCallbacks(
            duration = 250L,
            onAnimationStart = {
                animateActionViews(true)
                setNavigationClickable(false)
            },
            onAnimationEnd = {
                setBoardGesturesEnabled(true)
                setNavigationClickable(true)
            },
            startDelay = 0L,
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Exit step of the three timeline states: the surface and board scale back to 1 and slide by
     * difference. Example: with a 600 px panel, a 40 px top margin and a 24 px extra margin,
     * difference is 560 / 2 − 24 = 256. That equals minus the translationY animateEditorIn
     * computes for the same sizes (−280 + 24 = −256), so the slide cancels the earlier one while
     * those sizes stay the same.
     */
    private fun animateTimelineToEditor() {
        val editorTopMargin = (findCachedView<TextView>(R.id.editorBackView).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val editorExtraItemHeight = (findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).height - editorTopMargin).toFloat()
        val difference = editorExtraItemHeight / 2 - resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)

        val moveToCenterAnimators = mutableListOf<Animator>().apply {
            this += findCachedView<View>(R.id.editorSurfaceView).animateScale(1f)
            this += findCachedView<View>(R.id.editorSurfaceView).createSlideByAnimator(difference)
            this += findCachedView<View>(R.id.editorBoardView).animateScale(1f)
            this += findCachedView<View>(R.id.editorBoardView).createSlideByAnimator(difference)
            this += findCachedView<View>(R.id.editorVisualAndTimeEffectsParentView).createSlideInAnimator()
        }

        moveToCenterAnimators.toTypedArray().playTogetherWithCallbacks(
            onAnimationStart = {
                animateActionViews(true)
                setNavigationClickable(false)
            },
            onAnimationEnd = {
                findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).visibility = View.INVISIBLE
                setBoardGesturesEnabled(true)
                setNavigationClickable(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Board gestures are turned off at the start, and only animateColorEffectsHide turns them back
     * on, so they stay off for as long as the LUT panel is open.
     */
    private fun animateColorEffectsShow() {
        val parent = findCachedView<LinearLayout>(R.id.editorColorEffectsParentView)
        val animation = parent.createSlideOutAnimator()
        arrayOf(animation).playTogetherWithCallbacks(
            duration = 250L,
            onAnimationStart = {
                findCachedView<LinearLayout>(R.id.editorColorEffectsParentView).visibility = View.VISIBLE
                animateActionViews(false)
                setBoardGesturesEnabled(false)
                setNavigationClickable(false)
            },
            onAnimationEnd = {
                setNavigationClickable(true)
            },
            startDelay = 0L,
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Shrinks the surface and board so they fit above the timeline panel. Example: display height
     * 2000 px, top margin 40 px, panel 600 px and extra margin 24 px give targetScale (2000 − 40 −
     * 600) / 2000 = 0.68 and translationY −(600 − 40) / 2 + 24 = −256. The divisor is a float, so
     * the scale is not truncated. A panel not yet laid out has height 0, which gives a scale close
     * to 1.
     */
    private fun animateEditorIn() {
        val timelineHeight = findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).height
        val editorExtraTop = (findCachedView<TextView>(R.id.editorBackView).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val targetScale = ((resources.displayMetrics.heightPixels - editorExtraTop - timelineHeight) / (resources.displayMetrics.heightPixels * 1f))
        val translationY = ((timelineHeight - editorExtraTop) / -2f) + resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        // As the LUT panel, the timeline panel starts one full height below its resting place at
        // the bottom edge, which leaves the room the scale above keeps free for it.
        findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).translationY = timelineHeight.toFloat()

        val moveDownAnimators = mutableListOf<Animator>().apply {
            this += findCachedView<View>(R.id.editorSurfaceView).animateScale(targetScale)
            this += findCachedView<View>(R.id.editorSurfaceView).createSlideByAnimator(translationY)
            this += findCachedView<View>(R.id.editorBoardView).animateScale(targetScale)
            this += findCachedView<View>(R.id.editorBoardView).createSlideByAnimator(translationY)
            this += findCachedView<View>(R.id.editorVisualAndTimeEffectsParentView).createSlideOutAnimator()
        }

        // At the start, the effects list is cleared, so entries from a previous panel do not show
        // before setEffects submits new ones.
        moveDownAnimators.toTypedArray().playTogetherWithCallbacks(
            onAnimationStart = {
                findCachedView<ConstraintLayout>(R.id.editorVisualAndTimeEffectsParentView).visibility = View.VISIBLE
                visualEffectsAdapter.clearEffects()
                animateActionViews(false)
                setBoardGesturesEnabled(false)
                setNavigationClickable(false)
            },
            onAnimationEnd = {
                findCachedView<FrameLayout>(R.id.editorSurfaceParentView).apply {
                    // Changes to scale and translation do not trigger a layout by themselves, so
                    // the surface parent is re-laid out and redrawn once the transforms have
                    // settled.
                    requestLayout()
                    invalidate()
                }
                setNavigationClickable(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * canScrollHorizontally is asked again on each scroll attempt, so scrolling stops as soon as
     * effectApplying becomes true and comes back when it is cleared.
     */
    private fun setupVisualEffectsRecycler() {
        findCachedView<RecyclerView>(R.id.editorVisualAndTimeEffectsRv).apply {
            layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                override fun canScrollHorizontally() = !isEffectApplying()
            }
            adapter = visualEffectsAdapter
        }
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).apply {
            onProgressChangedCallback = { progress -> callback?.onProgressChanged(progress) }
            onUserStopTrackingTimelineCallback = { callback?.onTimelineTrackingStopped() }
        }
        // Undo uses a plain listener outside the debounce. It reports the undo first, then
        // restores the timeline's saved effects if a timeline panel is open.
        findCachedView<TextView>(R.id.editorEffectUndoBtn).setOnClickListener {
            callback?.onEffectUndone()
            finishTimelineEdit()
        }
    }

    fun setBoardGesturesEnabled(enabled: Boolean) {
        findCachedView<BoardView>(R.id.editorBoardView).setGesturesEnabled(enabled)
    }

    /** Called with whether an editor animation is in progress */
    var animationInProgressCallback: (Boolean) -> Unit = {
        animationInProgress = it
    }

    /**
     * Callers must pass an id that exists in the inflated layout and a T that matches that view's
     * class. The cast is not checked at runtime inside this method.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(itemId: Int): T {
        var view = viewCache[itemId]
        if (view == null) {
            view = findViewById<View>(itemId)
            if (view != null) {
                viewCache[itemId] = view
            }
        }
        return view as T
    }

    /** Check if an editor animation is in progress */
    fun isAnimationInProgress(): Boolean {
        return animationInProgress
    }

    /**
     * Acts only in the three timeline states. In any other state it logs an error and does
     * nothing.
     */
    fun applyTimelineEffect(position: Int) {
        if (viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS) {
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).trimEffects(position)
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    /**
     * Uses the same state guard and the same error text as applyTimelineEffect, but moves the
     * timeline effects instead of trimming them.
     */
    fun applyTimelineOverlay(position: Int) {
        if (viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS) {
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).moveEffects(position)
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    /**
     * In the four panel states it reports onEffectReverted for that panel. In DEFAULT,
     * BOARD_EDITING and COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS it skips the callback. Either way
     * setState(DEFAULT) runs, so the current state's exit step and the DEFAULT enter step both
     * play.
     */
    fun cancelCurrentState() {
        if (viewState != ViewState.DEFAULT &&
            viewState != ViewState.BOARD_EDITING && viewState != ViewState.COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS) {
            val id = mapStateToEffectId() ?: return
            callback?.onEffectReverted(id)
        }
        setState(ViewState.DEFAULT)
    }

    /**
     * Saves the timeline effects, guarded like the other timeline methods. Outside the timeline
     * states it logs the same error text.
     */
    fun clearTimelineSelection() {
        if (viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS) {
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).saveEffects()
        } else {
            Log.e("EditorOverlayView", "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    /**
     * Unlike the other timeline methods, a call outside the timeline states is ignored without a
     * log.
     */
    fun finishTimelineEdit() {
        if (viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS) {
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).restoreEffects()
        }
    }

    fun enterBoardEditing() {
        setState(ViewState.BOARD_EDITING)
    }

    fun setActionEffectCallback(callback: TimelineDragListener) {
        visualEffectsAdapter.callback = callback
    }

    /**
     * During BOARD_EDITING the board is set GONE even when visible is true.
     */
    fun setBoardVisible(visible: Boolean) {
        findCachedView<BoardView>(R.id.editorBoardView).visibility = if (visible && viewState != ViewState.BOARD_EDITING) View.VISIBLE else View.GONE
    }

    var boardCallback: BoardView.ActionCallback?
        get() = findCachedView<BoardView>(R.id.editorBoardView).onActionCallback
        set(value) {
            findCachedView<BoardView>(R.id.editorBoardView).onActionCallback = value
        }

    /**
     * Both branches go through setState, so calling with false while already in DEFAULT replays
     * the DEFAULT enter step.
     */
    fun setColorEffectsMode(hideEditorOptions: Boolean) {
        setState(if (hideEditorOptions) {
            ViewState.COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS
        } else {
            ViewState.DEFAULT
        })
    }

     /**
      * Scrolls to the first checked effect. With no effect checked, or with the first one checked,
      * position is 0 and no scroll happens. Example: when the third effect is checked, the list
      * scrolls to index 2.
      */
     fun setColorEffects(newEffects: List<CheckableArEffect>) {
        colorEffectsAdapter.submitList(newEffects)
         val position = newEffects.firstOrNull { it.isChecked }?.let { newEffects.indexOf(it) } ?: 0
         if (position != 0) {
             findCachedView<RecyclerView>(R.id.editorColorEffectsRv).scrollToPosition(position)
         }
    }

    fun setColorEffectsApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setColorEffectsApplied(applied)
    }

    fun setConfig(config: String) {
        findCachedView<TextView>(R.id.editorConfigViewerText).text = config
    }

    fun setDuration(duration: Int) {
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setDuration(duration)
    }

    fun setEffectApplying(value: Boolean) {
        effectApplying = value
    }

    /**
     * The scroll runs in the block passed to submitList, and only when scrollToFirst is set and
     * the list is not empty.
     */
    fun setEffects(effectsData: EffectsData) {
        visualEffectsAdapter.submitList(effectsData.effects) {
            if (effectsData.scrollToFirst && effectsData.effects.isNotEmpty()) {
                findCachedView<RecyclerView>(R.id.editorVisualAndTimeEffectsRv).scrollToPosition(0)
            }
        }
    }

    /**
     * INVISIBLE keeps the undo button's layout space, so nearby views do not shift when it
     * appears.
     */
    fun setEffectUndoVisible(visible: Boolean) {
        findCachedView<TextView>(R.id.editorEffectUndoBtn).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setEffectsHistory(history: Stack<ArrayList<TimelineEntryPosition>>) {
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setEffectsHistory(history)
    }

    /**
     * One loader is shared by the board and both adapters.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        findCachedView<BoardView>(R.id.editorBoardView).setImageLoader(imageLoader)
        colorEffectsAdapter.imageLoader = imageLoader
        visualEffectsAdapter.imageLoader = imageLoader
    }

    fun setInteractionEffectApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setInteractionEffectApplied(applied)
    }

    fun setMaskEffectsApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setMaskEffectsApplied(applied)
    }

    fun setMusicApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setMusicApplied(applied)
    }

    fun setObjectEffects(effects: Set<ObjectEffect>) {
        findCachedView<BoardView>(R.id.editorBoardView).setEffects(effects)
    }

    /**
     * Every listener, null included, is wrapped in a new ClickListenerWrapper. The view therefore
     * always has a non-null listener installed.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        val wrappedListener = ClickListenerWrapper().apply {
            setListener(listener)
        }
        super.setOnClickListener(wrappedListener)
    }

    fun setPixelateApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setPixelateEffectsApplied(applied)
    }

    fun setPlaybackControllerEnabled(enabled: Boolean) {
        findCachedView<PlaybackControllerView>(R.id.editorEffectsPlaybackView).setPlayActivated(enabled)
    }

    /**
     * Starts at 0, so a panel opened before any position arrives shows the timeline at 0.
     */
    private var progressPosition = 0

    /**
     * The board always receives the position. The timeline receives it only while a timeline panel
     * is open.
     */
    fun setProgressPosition(position: Int) {
        progressPosition = position
        findCachedView<BoardView>(R.id.editorBoardView).setPosition(position.toLong())
        if (viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS) {
            findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setProgressPosition(position)
        }
    }

    var screenViewport: Viewport?
        get() = findCachedView<BoardView>(R.id.editorBoardView).screenViewport
        set(value) {
            findCachedView<BoardView>(R.id.editorBoardView).screenViewport = value
        }

    /**
     * Main state machine controller: runs the exit animation of the current state,
     * then switches to the new state and runs its enter animation
     */
    fun setState(value: Int) {
        // DEFAULT has no exit step. Setting the state the view is already in still runs both
        // halves. Example: going from COLOR_EFFECTS to DEFAULT slides the LUT panel away, and then
        // showEditorControls fades the action views in.
        when (viewState) {
            ViewState.COLOR_EFFECTS -> animateColorEffectsHide()
            ViewState.VISUAL_EFFECTS, ViewState.TIME_EFFECTS, ViewState.MASK_EFFECTS -> animateTimelineToEditor()
            ViewState.BOARD_EDITING -> {
                animateEditorOptions(true)
                findCachedView<BoardView>(R.id.editorBoardView).visibility = View.VISIBLE
            }
            ViewState.COLOR_EFFECTS_HIDDEN_EDITOR_OPTIONS -> {
                animateEditorOptions(true)
            }
        }
        viewState = value
        onStateEntered()
    }

    fun setStickerApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setStickerApplied(applied)
    }

    fun setSupportsColorEffects(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsColorEffects(supports)
    }

    fun setSupportsConfigView(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsConfigView(supports)
    }

    fun setSupportsInteractions(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsInteractions(supports)
    }

    fun setSupportsMaskEffects(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsMaskEffects(supports)
    }

    fun setSupportsMusicMixer(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsMusicMixer(supports)
    }

    fun setSupportsPixelateEffects(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsPixelateEffects(supports)
    }

    fun setSupportsStickersInteractions(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsStickers(supports)
    }

    fun setSupportsTextOnVideo(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsTextOnVideo(supports)
    }

    fun setSupportsTimeEffects(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsTimeEffects(supports)
    }

    fun setSupportsVisualEffects(supports: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setSupportsVisualEffects(supports)
    }

    fun setTextApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setTextApplied(applied)
    }

    fun setThumbs(thumbs: MutableList<Bitmap>) {
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setThumbs(thumbs)
    }

    fun setThumbsMeta(meta: ThumbCollector.ResultVideoThumbsMeta) {
        findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).setThumbsMeta(meta)
    }

    fun setTimeEffectsApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setTimeEffectsApplied(applied)
    }

    fun setVisualEffectsApplied(applied: Boolean) {
        findCachedView<EditorActionsView>(R.id.editorActionsView).setVisualEffectsApplied(applied)
    }

    /**
     * The loading text is set only when the dialog is shown. Hiding it uses GONE, so it takes no
     * layout space.
     */
    fun setWaitDialogVisible(visible: Boolean) {
        findCachedView<WaitDialogView>(R.id.editorWaitDialog).visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            findCachedView<WaitDialogView>(R.id.editorWaitDialog).setText(R.string.alert_loading)
        }
    }

    fun isColorEffectsState(): Boolean {
        return viewState == ViewState.COLOR_EFFECTS
    }

    fun isDefaultState(): Boolean {
        return viewState == ViewState.DEFAULT
    }

    fun isBoardEditing(): Boolean {
        return viewState == ViewState.BOARD_EDITING
    }

    /**
     * Sets visibility only and leaves alpha as the last fade set it.
     */
    fun setEditorOptionsVisible(visible: Boolean) {
        editorOptionViews.forEach { it.visibility = if (visible) View.VISIBLE else View.INVISIBLE }
    }

    fun isTimelineEditing(): Boolean {
        return viewState == ViewState.VISUAL_EFFECTS || viewState == ViewState.TIME_EFFECTS || viewState == ViewState.MASK_EFFECTS
    }

    fun isEffectApplying() = effectApplying

    /**
     * Forwards each click to the held listener, or does nothing when no listener is held.
     */
    inner class ClickListenerWrapper : OnClickListener {
        private var listener: OnClickListener? = null

        fun setListener(listener: OnClickListener?) {
            this.listener = listener
        }

        override fun onClick(v: View?) {
            listener?.onClick(v)
        }
    }

    val surfaceHolder: SurfaceHolder
        get() = findCachedView<SurfaceView>(R.id.editorSurfaceView).holder

    // Swallows touches until the click debounce interval has passed
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true takes the gesture away from the children and sends it to this view's
        // onTouchEvent instead.
        return if (isClickAllowed()) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    /**
     * While the LUT panel is open and no animation is running, any touch event outside the panel's
     * hit rect confirms the LUT choice and is consumed, even the first down. In every other case
     * the touch goes on to the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isColorEffectsState() && !isAnimationInProgress()) {
            findCachedView<LinearLayout>(R.id.editorColorEffectsParentView).apply {
                getHitRect(hitRect)
                if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    confirmCurrentState()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    val videoEffectsHistory: Stack<ArrayList<TimelineEntryPosition>>
        get() = findCachedView<TimeLineEditorView>(R.id.editorTimeLineView).getEffectsHistory()
}
