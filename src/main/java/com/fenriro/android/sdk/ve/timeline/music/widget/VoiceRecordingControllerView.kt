/*
 * Lays out close, reset and done buttons in a constraint chain and forwards each click to one
 * Callback. The Callback stays null until the owner sets it, so earlier clicks are ignored.
 * setApplyEnabled and setResetEnabled only show or hide their buttons and never touch the
 * callback.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import app.editor.R.layout as EditorLayouts
import app.editor.R.id as EditorViewIds
import app.editor.R.styleable as ResStyleable
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.veui.ui.SpreadMode
import com.fenriro.sdk.viewext.setChainStyle

internal class VoiceRecordingControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun reset()
        fun onDone()
        fun cancel()
    }

    var callback: Callback? = null

    init {
        context.layoutInflater.inflate(EditorLayouts.view_voice_recording_controller, this)

        // The chain mode is an integer attribute mapped by SpreadMode.fromId, with SPREAD's id as
        // the default when the attribute is unset. The close and done ids are passed on their own
        // as well as inside the list of all three.
        context.obtainStyledAttributes(attrs, ResStyleable.VoiceRecordingControllerView).let { array ->
            setChainStyle(
                SpreadMode.fromId(
                    array.getInt(ResStyleable.VoiceRecordingControllerView_voice_recording_controller_icons_chain, SpreadMode.SPREAD.id)
                ),
                findViewById<TextView>(EditorViewIds.voiceRecordingControllerCloseButton).id,
                findViewById<TextView>(EditorViewIds.voiceRecordingControllerDoneButton).id,
                intArrayOf(
                    findViewById<TextView>(EditorViewIds.voiceRecordingControllerCloseButton).id,
                    findViewById<TextView>(EditorViewIds.voiceRecordingControllerResetButton).id,
                    findViewById<TextView>(EditorViewIds.voiceRecordingControllerDoneButton).id
                )
            )

            array.recycle()
        }

        setupButtons()
    }

    private fun setupButtons() {
        findViewById<TextView>(EditorViewIds.voiceRecordingControllerCloseButton).setThrottledClickListener {
            callback?.cancel()
        }

        // Close maps to cancel and done maps to onDone, and reset is the middle entry of the chain
        // list.
        findViewById<TextView>(EditorViewIds.voiceRecordingControllerDoneButton).setThrottledClickListener {
            callback?.onDone()
        }

        findViewById<TextView>(EditorViewIds.voiceRecordingControllerResetButton).setThrottledClickListener {
            callback?.reset()
        }
    }

    fun setApplyEnabled(visible: Boolean) {
        // INVISIBLE is used rather than GONE, so the hidden done button keeps its slot in the
        // chain and the other buttons do not move.
        findViewById<TextView>(EditorViewIds.voiceRecordingControllerDoneButton).isInvisible = visible.not()
    }

    fun setResetEnabled(visible: Boolean) {
        // This follows the same rule as setApplyEnabled: false hides the reset button but leaves
        // its space in the chain.
        findViewById<TextView>(EditorViewIds.voiceRecordingControllerResetButton).isInvisible = visible.not()
    }
}
