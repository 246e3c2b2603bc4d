/*
 * A bottom-sheet dialog for editing one music effect: trimming its range, setting its volume and
 * previewing it through the music player held by the shared view model. onViewCreated wires the
 * trimmer, cursor and volume listeners, then observes the view model's LiveData. Each
 * selected-effect emission goes through bindEffect, which refreshes the labels, sets up the
 * trimmer once, and reloads the player only when the source changes. Handle and cursor gestures
 * pause playback while held and push range and seek values into the view model, whose seekPosition
 * and trimRange streams update the time labels. Done checks the selection, stops observing,
 * applies the trim and dismisses, and dismissal releases the player.
 */
package app.editor.track

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import app.editor.R.attr as EditorAttrs
import app.editor.R.layout as EditorLayouts
import app.editor.R.id as EditorViewIds
import app.editor.R.string as StringIds
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerContainerView
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.getThemeResourceId
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EditTrackBottomSheet : BottomSheetDialogFragment() {

    // View model shared with the hosting activity
    private val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * Last effect passed to bindEffect, compared with each new emission to decide whether the
     * player must be reloaded; on the first bind the comparison is against null.
     */
    private var currentEffect: EditorMusicEffect? = null

    private fun setupVolumeControls() {
        requireView().findViewById<TextView>(EditorViewIds.editTrackVolumePercentView).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(EditorViewIds.editTrackVolumeLabelView).visibility =
            View.VISIBLE

        val volumeSeekBar = requireView().findViewById<SeekBar>(EditorViewIds.audioVolumeSeekBar)
        volumeSeekBar.visibility = View.VISIBLE
        // Progress 0..100 maps linearly onto volume 0..1, so progress 75 sends 0.75 to the view
        // model.
        volumeSeekBar.max = 100
        volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                viewModel.setEffectVolume(progress.toFloat() / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        // Taken from the selected effect, or full volume when none is selected, so volume 0.4
        // gives progress 40. It is set after the listener is attached, so a non-zero start value
        // is also sent back through setEffectVolume.
        volumeSeekBar.progress =
            ((viewModel.selectedEffectLiveData.value?.volume ?: 1f) * 100).toInt()
    }

    private fun observePlayback() {
        // All observers use viewLifecycleOwner, so they stop when the sheet's view is destroyed.
        // effectObserver is a field so the Done handler can remove this same instance.
        viewModel.selectedEffectLiveData.observe(viewLifecycleOwner, effectObserver)
        viewModel.seekPosition.observe(viewLifecycleOwner) { timeMs ->
            requireView().findViewById<TextView>(EditorViewIds.audioPositionTextView).text =
                timeToText(timeMs)
        }
        // The duration shown is the span of the range, so 2000..5000 shows 3000 ms.
        viewModel.trimRange.observe(viewLifecycleOwner) { trimTimeRange ->
            val durationMs = trimTimeRange.last - trimTimeRange.first
            requireView().findViewById<TextView>(EditorViewIds.audioDurationTextView).text =
                timeToText(durationMs)

            updateTrimmerLabel(trimTimeRange)
        }
    }

    private fun timeToText(timeMs: Long): String {
        return viewModel.durationFormatter.format(timeMs)
    }

    private val trimmerChangeListener = object : MediaTrimmerView.TrimmerChangeListener {

        // fromUser is ignored, so every range change is forwarded to the view model.
        override fun onRangeChanged(range: Range<Float>, fromUser: Boolean) {
            viewModel.setTrimRange(range)
        }

        // Holding either handle pauses the preview, and lifting it restarts playback.
        override fun onLeftPointerDown() {
            viewModel.musicPlayer.pause()
        }

        override fun onLeftPointerUp() {
            viewModel.musicPlayer.start()
        }

        override fun onRightPointerDown() {
            viewModel.musicPlayer.pause()
        }

        override fun onRightPointerUp() {
            viewModel.musicPlayer.start()
        }
    }

    /**
     * Reloads the player with the effect's source, then prepares it and sets looping before
     * starting. If the trimmer already has state, its range and playhead are sent first so the new
     * source plays from the current selection.
     */
    private fun prepareEffectPlayback(effect: EditorMusicEffect) {
        viewModel.musicPlayer.pause()
        if (viewModel.musicPlayer.isPlaying()) {
            viewModel.musicPlayer.release()
        }
        viewModel.musicPlayer.setDataSource(
            requireContext().applicationContext,
            effect.uri,
            effect.sourceDurationMs
        )
        viewModel.musicPlayer.prepare()
        viewModel.musicPlayer.setLooping(true)

        val trimmerView = requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView)
        if (trimmerView.isInitialized()) {
            viewModel.setTrimRange(trimmerView.rangePositionsProgress)
            viewModel.seekToPercent(trimmerView.playerPositionProgress)
        }
        viewModel.musicPlayer.start()
    }

    private fun updateTrimmerLabel(trimTimeRange: LongRange) {
        // Mode 1 labels the start of the range, mode 2 its end
        val labelTimeText = when (requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).mode) {
            1 -> timeToText(trimTimeRange.first)
            2 -> timeToText(trimTimeRange.last)
            else -> null
        }

        // Passes the vertical distance from the trimmer's top to the duration label as the
        // position for the trimmer's time text.
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setTrimmerPositionCoordinates(
            requireView().findViewById<TextView>(EditorViewIds.audioDurationTextView).y - requireView().findViewById<MediaTrimmerContainerView>(
                EditorViewIds.trimmerView
            ).y
        )
        // Any mode other than 1 or 2 clears the text.
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setTrimmerPositionText(labelTimeText.orEmpty())
    }

    private fun updateTrimmerRange(effect: EditorMusicEffect) {
        // Bounds are fractions of the source length. Offset 2000, duration 3000 and source 10000
        // give 0.2..0.5.
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setup(
            viewModel.playbackProgress,
            Range(
                (effect.startOnSourceMs).toFloat() / effect.sourceDurationMs,
                (effect.startOnSourceMs + effect.effectDurationMs).toFloat() / effect.sourceDurationMs
            )
        )
    }

    private fun applyTrimmerBounds(effect: EditorMusicEffect) {
        // The non-null assertion holds because bindEffect calls this only after checking waveData.
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setWaveData(
            effect.waveData!!,
            effect.sourceDurationMs
        )
    }

    /**
     * A null emission is ignored and leaves currentEffect unchanged.
     */
    private fun bindEffect(effect: EditorMusicEffect?) {
        effect?.let {
            requireView().findViewById<TextView>(EditorViewIds.editTrackName).text =
                it.sourceTitle
            requireView().findViewById<TextView>(EditorViewIds.editTrackVolumePercentView).text =
                getString(
                    StringIds.edit_track_volume_percent,
                    (effect.volume * 100).toInt()
                )

            // The range comes from the effect only while the trimmer is uninitialised, so later
            // emissions such as volume changes do not move the handles.
            if (!requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).isInitialized()) {
                updateTrimmerRange(effect)
            }

            // The player is reloaded only when the uri or the source's filter graph differs from
            // the last bound effect; other changes only update the volume below.
            val isNeedPrepare = currentEffect?.uri != effect.uri ||
                    currentEffect?.source?.filterGraph != effect.source?.filterGraph

            if (isNeedPrepare) {
                prepareEffectPlayback(effect)
            }
            viewModel.musicPlayer.setVolume(effect.volume)

            if (effect.waveData != null) {
                applyTrimmerBounds(effect)
            }
            // Stored last, so the next emission is compared with the effect just applied.
            currentEffect = effect
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated with the theme found through the musicEditorTrimViewStyle
        // attribute.
        val contextThemeWrapper = ContextThemeWrapper(
            context, requireContext().getThemeResourceId(EditorAttrs.musicEditorTrimViewStyle)
        )
        val view = inflater.cloneInContext(contextThemeWrapper)
            .inflate(EditorLayouts.dialog_edit_track, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(EditorViewIds.editTrackDoneBtn).setThrottledClickListener {
            val rangePositions = requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).rangePositionsProgress
            // An invalid selection keeps the sheet open and shows the limit in seconds; a limit of
            // 30000 ms shows as 30.0.
            if (viewModel.isSelectionValid(rangePositions)) {
                // Removed before applyTrimRange, so a selected-effect update that follows no
                // longer reaches bindEffect while the sheet closes.
                viewModel.selectedEffectLiveData.removeObserver(effectObserver)
                viewModel.applyTrimRange(rangePositions)
                viewModel.musicPlayer.pause()
                dismiss()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(
                        StringIds.edit_track_duration_error,
                        viewModel.durationConfig.limitDurationMs / 1000f
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setOnTrimmerChangeListener(
            trimmerChangeListener
        )
        requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setOnTrimmerCursorChangeListener(
            cursorChangeListener
        )

        setupVolumeControls()
        observePlayback()
    }

    override fun onResume() {
        super.onResume()
        viewModel.musicPlayer.start()
        // While resumed, each reported playback time is converted to a ratio and drawn as the
        // trimmer's playhead.
        viewModel.musicPlayer.requestCurrentPositionUpdates {
            requireView().findViewById<MediaTrimmerContainerView>(EditorViewIds.trimmerView).setPlayerPositionRatio(
                viewModel.timeToRatio(
                    it
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.musicPlayer.pause()
        // The player is paused and reset whenever the sheet leaves the foreground.
        viewModel.musicPlayer.reset()
    }

    /**
     * Keeps the dialog open when the background is touched
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setCanceledOnTouchOutside(false)
            // The bottom sheet is made non-hideable once the dialog is shown, so it cannot be
            // swiped away.
            dialog.setOnShowListener { di -> expandBottomSheet(dialog, di) }
        }
    }

    private fun expandBottomSheet(dialog: Dialog, di: DialogInterface) {
        // When the sheet view is not found, its behaviour is left as it is.
        val bottomSheet = dialog.findViewById<View>(EditorViewIds.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).isHideable = false
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The player is released and the thumb collector is restarted whether the sheet closed
        // through Done or otherwise.
        viewModel.musicPlayer.release()
        viewModel.startThumbCollector()
    }

    private val cursorChangeListener =
        object : MediaTrimmerView.TrimmerCursorChangeListener {

            // The cursor follows the same pattern as the handles: pause on touch, seek on every
            // move and on release, then restart playback when lifted.
            override fun onCursorDown() {
                viewModel.musicPlayer.pause()
            }

            override fun onCursorProgress(percent: Float) {
                viewModel.seekToPercent(percent)
            }

            override fun onCursorReleased(percent: Float) {
                viewModel.seekToPercent(percent)
            }

            override fun onCursorUp() {
                viewModel.musicPlayer.start()
            }
        }

    /**
     * bindEffect is run for every selected-effect emission, including null.
     */
    private val effectObserver = Observer<EditorMusicEffect?> {
        bindEffect(it)
    }


    companion object {

        fun newInstance(): EditTrackBottomSheet = EditTrackBottomSheet()
    }

}
