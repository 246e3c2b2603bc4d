/*
 * Shows a non-hideable bottom sheet with a horizontal list of equalizer effects and plays the
 * selected effect's audio through the view model's musicPlayer. Two LiveData streams drive it:
 * selectedEffectLiveData sets the track title and reloads playback, and effectItems fills the
 * adapter and picks the scroll position. Playback follows the fragment lifecycle: it starts on
 * resume, pauses and resets on pause, and is released on dismiss, which then calls
 * startThumbCollector. Checking an item in the adapter hands it to viewModel.getActionsForEffect.
 */
package app.editor.track

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.util.Range
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.R
import app.editor.timeline.state.EffectSelection
import app.editor.timeline.state.EqualizerEffectItem
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class EditTrackEqualizerDialog : BottomSheetDialogFragment() {
    /**
     * Scoped to the activity by sharedViewModel, so this dialog works on the same selection,
     * effect list and player as the screen that opened it.
     */
    private val viewModel by sharedViewModel<MusicEditorViewModel>()
    /**
     * Koin gets this fragment as its parameter when it builds the loader.
     */
    private val tracker: ImageLoader by inject { parametersOf(this) }
    /**
     * Built on first use. NONE skips locking, so it must only be touched from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        EqualizerAdapter(
            imageLoader = tracker,
            onCheckedEffectCallback = { item -> viewModel.getActionsForEffect(item) }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated through a cloned inflater wrapped in the theme taken from
        // musicEditorTrimViewStyle, so its views take that style rather than the dialog's theme.
        val theme = requireContext().getThemeResourceId(R.attr.musicEditorTrimViewStyle)
        return inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                theme
            )
        ).inflate(R.layout.dialog_edit_equalizer_effects, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The throttled listener drops rapid repeat taps. Dismissing leads to onDismiss, which
        // releases the player.
        requireView().findViewById<ImageView>(R.id.editTrackDoneBtn).setThrottledClickListener {
            dismiss()
        }
        setupRecyclerView()

        observeEffects()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the source already loaded and asks for position updates with the default 1 ms
        // interval and a no-op listener.
        viewModel.musicPlayer.start()
        viewModel.musicPlayer.requestCurrentPositionUpdates()
    }

    override fun onPause() {
        super.onPause()
        // Pause comes before reset, so sound stops before the player is cleared.
        viewModel.musicPlayer.pause()
        viewModel.musicPlayer.reset()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the sheet do not close it, so the done button is the way out that runs
        // the teardown in onDismiss.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                bottomSheet.requestLayout()
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // With isHideable false, dragging the sheet down cannot hide it.
                behavior.isHideable = false
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Release comes first, then the thumbnail collector restarts.
        viewModel.musicPlayer.release()
        viewModel.startThumbCollector()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView)
            .apply {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = this@EditTrackEqualizerDialog.adapter
                // With no animator, items do not animate when submitList changes them.
                itemAnimator = null
            }
    }

    private fun observeEffects() {
        viewModel.selectedEffectLiveData.observe(viewLifecycleOwner) { effect ->
            effect?.let {
                requireView().findViewById<TextView>(R.id.editTrackName).text = it.sourceTitle
                playEffect(it)
            }
        }
        viewModel.effectItems.observe(viewLifecycleOwner) { effects ->
            renderEffects(effects)
        }
    }

    private fun playEffect(effect: EditorMusicEffect) {
        viewModel.musicPlayer.run {
            // A source that is playing is stopped and released before the new one is loaded.
            if (isPlaying()) {
                pause()
                release()
            }
            setDataSource(requireContext().applicationContext, effect.uri, effect.sourceDurationMs)
            prepare()
            setLooping(true)
            // The range is a fraction of the source, not milliseconds. For example, a 1000 ms
            // start and 2000 ms length on a 4000 ms source give 0.25..0.75.
            setSpeedRange(effect.toPercentRange())
            start()
            // Volume is set after start, so each reload applies the effect's volume.
            setVolume(effect.volume)
        }
    }

    private fun renderEffects(list: List<EqualizerEffectItem>) {
        requireView().findViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView)
            .apply {
                // The list is hidden when there are no effects.
                isVisible = list.isNotEmpty()
                this@EditTrackEqualizerDialog.adapter.submitList(list)
                // Scroll to the first selected or enabled effect, or to the start
                val pos = list.indexOfFirst { i -> i.checkableEffect.isChecked || i.selection == EffectSelection.Enabled }.takeIf { it != -1 } ?: 0
                // For items [plain, checked, enabled], pos is 1. When nothing matches, or the list
                // is empty, pos is 0.
                scrollToPosition(pos)
            }
    }

    companion object {
        fun newInstance(): EditTrackEqualizerDialog = EditTrackEqualizerDialog()
    }
}

/**
 * The track's trimmed part as parts of its source, e.g. 1000..3000 ms of a 4000 ms source is
 * 0.25..0.75.
 */
private fun EditorMusicEffect.toPercentRange(): Range<Float> =
    Range(
        startOnSourceMs.toFloat() / sourceDurationMs,
        (startOnSourceMs + effectDurationMs).toFloat() / sourceDurationMs
    )
