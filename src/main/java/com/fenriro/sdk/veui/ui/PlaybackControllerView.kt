/*
 * Compound view with cancel, play and done buttons that forwards their clicks to an optional
 * Callback. Init inflates the layout into this view and chains the three buttons horizontally,
 * taking the chain style from a styleable attribute. It then sets play to not activated and wires
 * throttled click listeners. The public setters change play's activated state and the visibility
 * of the buttons. Hidden buttons use INVISIBLE, so they keep their place in the chain.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.styleable as StyleableAttrs
import com.fenriro.sdk.viewext.setChainStyle
import kotlinx.android.synthetic.main.view_playback_controller.view.*

@SuppressLint("CustomViewStyleable")
class PlaybackControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {
    // Read at click time, so it can be set or replaced at any point; while it is null, clicks do
    // nothing.
    var callback: Callback? = null

    init {
        context.layoutInflater.inflate(
            LayoutIds.view_playback_controller,
            this
        )

        // The chain runs from cancel as head, through play, to done as tail; the style falls back
        // to SPREAD when the attribute is absent.
        context.obtainStyledAttributes(attrs, StyleableAttrs.PlaybackControllerView).apply {
            this@PlaybackControllerView.setChainStyle(
                SpreadMode.fromId(
                    getInt(
                        StyleableAttrs.PlaybackControllerView_playback_controller_icons_chain,
                        SpreadMode.SPREAD.id
                    )
                ),
                playbackControllerCancelButton.id,
                playbackControllerDoneButton.id,
                intArrayOf(
                    playbackControllerCancelButton.id,
                    playbackControllerPlayButton.id,
                    playbackControllerDoneButton.id
                )
            )

            // Releases the typed array, and only after its last read.
            recycle()
        }

        // Play starts in the not-activated state until setPlayActivated changes it.
        playbackControllerPlayButton.isActivated = false

        setupClickListeners()
    }

    private fun setupClickListeners() {
        playbackControllerPlayButton.setThrottledClickListener {
            callback?.onPlayClick()
        }
        playbackControllerCancelButton.setThrottledClickListener {
            callback?.cancel()
        }
        playbackControllerDoneButton.setThrottledClickListener {
            callback?.onDoneClick()
        }
    }

    fun setPlayActivated(activated: Boolean) {
        playbackControllerPlayButton.isActivated = activated
    }

    // Cancel and done are always shown or hidden together.
    fun setCancelDoneVisible(isCancelDoneVisible: Boolean) {
        playbackControllerCancelButton.visibility =
            if (isCancelDoneVisible) VISIBLE
            else INVISIBLE
        playbackControllerDoneButton.visibility =
            if (isCancelDoneVisible) VISIBLE
            else INVISIBLE
    }

    fun setPlayVisible(isPlayButtonVisible: Boolean) {
        playbackControllerPlayButton.visibility =
            if (isPlayButtonVisible) VISIBLE
            else INVISIBLE
    }

    // Each method matches one button: play, cancel and done.
    interface Callback {
        fun onPlayClick()

        fun cancel()

        fun onDoneClick()
    }

}
