package pixelate.editor

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.ui.f0
import com.fenriro.sdk.core.ui.extensions.h_2
import com.fenriro.sdk.core.ui.extensions.l_2
import com.fenriro.sdk.editor.model.h0
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.e
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.editor.actionbuttons.ActionButtonAdapter
import com.editor.android.sdk.ve.timeline.R
import app.timeline.editor.actions.TimelineEffectEditorAction
import app.timeline.editor.actions.EditorActionKind
import com.editor.android.sdk.ve.timeline.pixelate.actions.PixelateAction
import kotlin.b0.q_2
import kotlinx.android.synthetic.main.fragment_timeline_editor.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Edits pixelate effects on the timeline and the board, keeping state in the shared view model so
 * it outlives this view.
 */
class TimelineEffectEditorFragment : f0() {
    private val viewModel: PixelateEffectEditorViewModel by sharedViewModel()

    /**
     * Must be set via newInstance; a missing value throws IllegalArgumentException on first read,
     * which happens in view setup.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<com.fenriro.sdk.j.f.c>("EXTRA_VIDEO_RANGES")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * Null when no effect UUID was given, meaning nothing is preselected.
     */
    private val selectedEffectUuid by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>("EXTRA_SELECTED_EFFECT_UUID")
    }

    private val layoutId: Int = R.layout.fragment_timeline_editor

    private val playbackCallback = object : PlaybackControllerView.a {
        override fun a() {
            // Effects are saved before the editor is released so the edit is kept.
            viewModel.saveEffects()
            releaseEditor()
        }

        override fun b() {
            viewModel.togglePlayback()
        }

        override fun cancel() {
            viewModel.requestConfirmation()
        }
    }

    /**
     * UI callback for timeline editor, which is not aware
     * of low level details and just passes actions to be
     * handled in view model.
     */
    private val timelineActionCallback = object : TimelineContainerView.a {
        override fun c() = true
        override fun e() = true
        override fun f() = true

        override fun a(position: Long, fromUser: Boolean, isSeek: Boolean) {
            // The position is narrowed to Int, so values above Int.MAX_VALUE would wrap.
            viewModel.seekTo(position.toInt(), fromUser, isSeek)
        }

        override fun d() = viewModel.maxDurationMs

        /**
         * Transform milliseconds to timestamp
         * @param position milliseconds to be formatted
         * @return formatted timestamp
         * */
        override fun a(position: Long): String =
            com.fenriro.sdk.core.data.l_2.a.a(viewModel.timeFormat(), position)

        /**
         * Handle callback from timeline view,
         * Triggered when video thumbnails params become available.
         */
        override fun a(thumbParams: TimelineVideoContainerView.c) {
            viewModel.loadThumbs(thumbParams, videoRanges.g())
        }

        override fun d(effect: e?) {
            // A non-ObjectEffect effect is passed on as null.
            viewModel.onEffectDrag(effect as? ObjectEffect)
        }

        /**
         * Handle request to commit new boundaries for
         * effect that user just adjusted on timeline.
         *
         * @param newEffect affected effect
         */
        override fun c(newEffect: e) {
            // Only ObjectEffect instances are expected here; any other type throws
            // ClassCastException, unlike the safe cast used while dragging.
            viewModel.commitEffect(newEffect as ObjectEffect)
        }

        override fun b(effect: e): e? {
            return null
        }

        override fun a(effect: e): Boolean {
            return false
        }

        override fun a(action: com.fenriro.sdk.veui.ui.widget.timeline.g_2) {
            viewModel.onTimelineAction()
        }

        override fun a(isLeftPage: Boolean) {
            viewModel.shiftEffectStarts(isLeftPage)
        }
    }

    private val boardActionCallback = object : BoardView.c {

        override fun a(): Size {
            return viewModel.contentSize()
        }

        override fun a(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }

        // A null effect clears the selection instead of selecting one.
        override fun b(effect: ObjectEffect?) {
            if (effect != null) {
                viewModel.selectEffect(effect)
            } else {
                viewModel.clearSelection()
            }
        }

        override fun a(
            effect: ObjectEffect,
            coordinatesParams: com.fenriro.sdk.k.n.p_2
        ) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun b(
            effect: ObjectEffect,
            coordinatesParams: com.fenriro.sdk.k.n.p_2
        ) {
        }

        override fun c(effect: ObjectEffect) {
        }
    }

    /**
     * Lazy because it needs the shared view model, and both view setup and the observers use it,
     * with setup running first.
     */
    private val buttonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonAdapter(
            viewModel.updateEnabledState()
        ) { action: TimelineEffectEditorAction ->
            when (action) {
                is PixelateAction.RemoveEffect -> {
                    viewModel.removeSelectedEffect()
                }
                is PixelateAction.FirstShape -> {
                    // The shape is applied only when canUndoRedo() is true; otherwise the tap is
                    // ignored.
                    if (viewModel.canUndoRedo()) {
                        viewModel.applyShape(ObjectEffect.PixelateEffect.ShapeType.a)
                    }
                }
                is PixelateAction.SecondShape -> {
                    if (viewModel.canUndoRedo()) {
                        viewModel.applyShape(ObjectEffect.PixelateEffect.ShapeType.c)
                    }
                }
            }
        }
    }

    /**
     * Enabled from the start, so back always goes through the confirmation request instead of
     * leaving directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun a() {
            viewModel.requestConfirmation()
        }
    }

    private fun releaseEditor() {
        E().H()
    }


    private fun setupTimelineViews() {
        timelineEffectEditorVideoTimelineView.run {
            setActionCallback(timelineActionCallback)
            a(videoRanges.g())
            a(com.fenriro.sdk.j.f.e.a(videoRanges.g()))
            val timelineViewProvider: h0 by inject(named("objectEffectTimelineViewProvider"))
            setTimelineViewProvider(timelineViewProvider)
            setTimelineCount(viewModel.timelineCount())
            setMaxVisibleTimelineCount(viewModel.maxVisibleTimelineCount())
            b(false)
        }

        playbackView.setCallback(playbackCallback)

        timelineEffectEditorActionButtonsRecyclerView.setAdapter(buttonsAdapter)

        val imageLoader: com.fenriro.sdk.core.e0.p_2 by inject { parametersOf(A0()) }
        timelineEffectEditorBoardView.setImageLoader(imageLoader)
        timelineEffectEditorBoardView.setOnActionCallback(boardActionCallback)
        timelineEffectEditorBoardView.isVisible = true
    }

    private fun observeData() {
        l_2.a(viewModel.playingState()).a(viewLifecycleOwner) { uiState ->
            playbackView.a(uiState)
        }

        l_2.a(viewModel.playerErrors()).observe(viewLifecycleOwner) {
            // The when has no else, so it must cover every subtype of the error; a new subtype
            // needs its own branch here.
            it?.b()?.let { th ->
                val errorId = when (th) {
                    is com.fenriro.sdk.h.a.b -> R.string.err_editor_player_initializer
                    is com.fenriro.sdk.h.a.c, is com.fenriro.sdk.h.a.a_2 -> R.string.err_playback
                }
                h_2.a(effectEditorParentView, getString(errorId))
            }
        }

        l_2.a(viewModel.playerPosition()).a(viewLifecycleOwner) { position ->
            timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toInt())
            timelineEffectEditorBoardView.setPosition(position.toInt())
        }

        l_2.a(viewModel.thumbsMeta()).a(viewLifecycleOwner) {
            if (it != null) {
                timelineEffectEditorVideoTimelineView.setThumbsMeta(it)
            }
        }

        lifecycleScope.b {
            viewModel.thumbs().collect {
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }

        l_2.a(viewModel.effects()).a(viewLifecycleOwner) { effect ->
            val pixelateEffects_ = effect.filterIsInstance<ObjectEffect.PixelateEffect>()
            // The count is refreshed before the effects are handed over, since it may change with
            // the effect list.
            timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.timelineCount())
            timelineEffectEditorVideoTimelineView.a(pixelateEffects_)
            // The board gets every effect, while the timeline gets only the pixelate ones.
            timelineEffectEditorBoardView.setEffects(q_2.w(effect))
            // An empty pixelate list hides the extra buttons.
            buttonsAdapter.setShowAll(pixelateEffects_.isNotEmpty())
        }

        viewModel.selectedEffect().observe(viewLifecycleOwner) { selectedEffect ->
            applySelectedEffect(selectedEffect)
        }

        l_2.a(viewModel.firstActionEnabled()).a(viewLifecycleOwner) { enabled ->
            buttonsAdapter.setFirstActionEnabled(enabled)
        }

        viewModel.errors().observe(viewLifecycleOwner) {
            it?.b()?.run {
                showError(this)
            }
        }

        viewModel.screenViewport().observe(viewLifecycleOwner) { value ->
            applyScreenViewport(value)
        }

        viewModel.closeRequests().observe(viewLifecycleOwner) {
            it?.b()?.let {
                // Unsaved changes ask for confirmation first; without changes the editor closes at
                // once.
                if (viewModel.hasChanges()) {
                    showResetEffectsDialog()
                } else {
                    releaseEditor()
                }
            }
        }
    }

    private fun showResetEffectsDialog() {
        // Only the positive button resets the effects and closes; any other outcome leaves the
        // editor open.
        viewModel.dialogManager().a(
            childFragmentManager,
            com.fenriro.sdk.k.n.f.RESET_EFFECTS,
            onPositiveBtnClicked = {
                viewModel.resetEffects()
                releaseEditor()
            }
        )
    }

    private fun applySelectedEffect(selectedEffect_: ObjectEffect?) {
        timelineEffectEditorVideoTimelineView.setSelectedEffect(selectedEffect_)
        buttonsAdapter.setToggleEnabled(selectedEffect_ != null)
    }

    private fun showError(error: EditorActionKind) {
        val msg = when (error) {
            EditorActionKind.Redo -> {
                getString(
                    R.string.error_invalid_duration_object_effect,
                    viewModel.config.c() / 1000F
                )
            }
            EditorActionKind.Undo -> {
                getString(R.string.error_no_space)
            }
            else -> {
                ""
            }
        }

        // Error types other than these two reach here with an empty message.
        h_2.a(effectEditorParentView, msg)
    }

    private fun applyScreenViewport(viewport: com.fenriro.sdk.core.gl.d) {
        timelineEffectEditorBoardView.setScreenViewport(viewport)
    }

    override fun F0(): Int = layoutId

    override fun H0(): Sequence<View> {
        return sequenceOf(timelineEffectEditorParentView)
    }

    override fun a(context: Context) {
        super.a(context)
        requireActivity().c().a(this, backPressedCallback)
    }

    override fun a(view: View, savedInstanceState: Bundle?) {
        super.a(view, savedInstanceState)
        // The UUID is null when the fragment was created without one; it is passed through as is.
        // Selection is restored before the player and observers start.
        viewModel.selectEffectByUuid(selectedEffectUuid)
        viewModel.initPlayer(
            timelineEffectEditorSurfaceView.holder,
            list = q_2.t(videoRanges.g())
        )
        setupTimelineViews()
        observeData()

        // The board size is only known once the view has been laid out.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first so the board size is sent once; later
                    // layout changes would otherwise send it again on every pass.
                    v.removeOnLayoutChangeListener(this)
                    viewModel.setBoardSize(
                        Size(
                            timelineEffectEditorBoardView.width,
                            timelineEffectEditorBoardView.height
                        )
                    )
                }
            })
        } else {
            // The view is already laid out with no pending pass, so the current width and height
            // are final and no layout callback may follow.
            viewModel.setBoardSize(
                Size(
                    timelineEffectEditorBoardView.width,
                    timelineEffectEditorBoardView.height
                )
            )
        }
    }

    override fun h0() {
        super.h0()
        // The surface is released before the player.
        viewModel.releaseSurface(timelineEffectEditorSurfaceView.holder)
        viewModel.releasePlayer()
    }

    override fun m0() {
        super.m0()
        viewModel.resumeEditor()
    }

    companion object {

        /**
         * Both values go under the keys that the lazy properties read; effectUuid may be null.
         */
        fun newInstance(videoRanges: com.fenriro.sdk.j.f.c, effectUuid: ParcelUuid?) =
            TimelineEffectEditorFragment().apply {
                m(
                    bundleOf(
                        "EXTRA_VIDEO_RANGES" to videoRanges,
                        "EXTRA_SELECTED_EFFECT_UUID" to effectUuid
                    )
                )
            }
    }
}
