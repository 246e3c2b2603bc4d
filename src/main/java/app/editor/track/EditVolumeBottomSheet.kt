/*
 * A bottom-sheet dialog with one seek bar for a volume value. newInstance stores the starting
 * value in the arguments, and onAttach finds a Callback on the parent fragment or else on the
 * activity. The seek bar is set up only when the dialog is shown, after the peek height is set to
 * the sheet's measured height. Each progress change then updates the percent label and is reported
 * to the callback, and dismissal notifies the callback before the fragment's own handling.
 */
package app.editor.track

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.os.bundleOf
import app.editor.R.id as EditorViewIds
import app.editor.R.layout as EditorLayouts
import app.editor.R.string as StringIds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.LazyThreadSafetyMode

class EditVolumeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Volumes are passed in seek bar progress units, the same integer that is shown as a percent.
     */
    interface Callback {
        fun onVolumeChanged(volume: Int)
        fun onDismissed()
    }

    /**
     * Read only when first used; this needs arguments set by newInstance, or requireArguments
     * throws.
     */
    private val initialVolume by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(EXTRA_VOLUME)
    }
    private var callback: Callback? = null

    private fun setupVolumeSeekBar() = requireView().run {
        findViewById<AppCompatSeekBar>(EditorViewIds.videoVolumeSeekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
                // Runs for programmatic changes as well, so setting the initial progress also
                // updates the label and the callback.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(EditorViewIds.videoVolumeValue).text =
                        this@EditVolumeBottomSheet.getString(
                            StringIds.edit_track_volume_percent,
                            progress
                        )
                    callback?.onVolumeChanged(progress)
                }
            }
        )
        // Set after the listener is attached so the starting value appears in the label; a start
        // value of 0 matches the default progress and may not trigger the listener.
        findViewById<AppCompatSeekBar>(EditorViewIds.videoVolumeSeekBar).progress =
            initialVolume
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            EditorLayouts.fragment_edit_volume,
            container,
            false
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the activity. If neither implements Callback, the
        // failure is logged and callback stays null.
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            this.activity is Callback -> this.activity as Callback
            this.activity == null -> {
                Log.wtf(
                    EditVolumeBottomSheet::class.java.simpleName,
                    "Fragment not attached to host"
                )
                null
            }

            else -> {
                Log.wtf(
                    EditVolumeBottomSheet::class.java.simpleName,
                    "Can not get ${Callback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDetach() {
        // Cleared before the superclass call, so nothing is reported after detach.
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), theme).also {
            it.setOnShowListener { di ->
                expandAndSetup(it, di)
            }
        }
    }

    private fun expandAndSetup(dialog: BottomSheetDialog, di: DialogInterface) {
        dialog.findViewById<View>(EditorViewIds.design_bottom_sheet)
            ?.also {
                // The peek height is set to the sheet's full measured height, so the collapsed
                // state shows all of it.
                val height = it.measuredHeight
                BottomSheetBehavior.from(it)
                    .setPeekHeight(height)
            }
        // This runs on every show of the dialog, which attaches the listener again and resets the
        // progress to the initial value.
        setupVolumeSeekBar()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback is notified before the superclass handles the dismissal.
        callback?.onDismissed()
        super.onDismiss(dialog)
    }

    companion object {
        fun newInstance(initialVolume: Int): EditVolumeBottomSheet =
            EditVolumeBottomSheet().apply {
                arguments = bundleOf(EXTRA_VOLUME to initialVolume)
            }
    }
}

/**
 * Argument key shared by newInstance and initialVolume.
 */
const val EXTRA_VOLUME = "EXTRA_VOLUME"
