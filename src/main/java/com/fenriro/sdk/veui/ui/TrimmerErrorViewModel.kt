/*
 * Turns export-state events into UI callbacks that subclasses fill in: a start resets, a success
 * shows the result, and a failure shows a message. Each failure reason becomes a Failure holding a
 * localized message or a reset request. The Context is held only weakly, so any message is null
 * once that Context has been collected.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.resources4.R.string as StringIds
import com.fenriro.sdk.veui.data.DataIoException
import com.fenriro.sdk.veui.data.InvalidArgumentException
import com.fenriro.sdk.veui.data.InvalidInputException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.ExportState
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

open class TrimmerErrorViewModel(
    context: Context,
    private val minVideoDurationMs: Long,
    private val maxVideoDurationMs: Long
) : Observer<ConsumableValue<out ExportState>> {

    private val contextRef = WeakReference(context)

    override fun onChanged(event: ConsumableValue<out ExportState>?) {
        // A null event gives a null state, which falls to the else branch and is ignored.
        when (val state = event?.consume()) {
            is ExportState.Success -> {
                showReady(state)
            }
            is ExportState.Started -> {
                onReset()
            }
            is ExportState.Failure -> {
                showFailure(toFailure(state.reason))
            }
            else -> {
                // do nothing here
            }
        }
    }

    /**
     * InvalidInputException yields no message but sets requireReset. Every other case builds a
     * message through the weak Context reference and never asks for a reset.
     */
    private fun toFailure(e: Exception?): Failure {
        return when (e) {
            is DataIoException -> {
                Failure(contextRef.get()?.getString(StringIds.err_no_space_left), false)
            }
            is InvalidArgumentException -> {
                // Limits are shown in whole seconds, truncated toward zero, so a 2500 ms minimum
                // appears as 2.
                Failure(
                    contextRef.get()?.getString(StringIds.err_trimmer_invalid_duration,
                        TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                        TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                    ), false)
            }
            is InvalidInputException -> {
                Failure(null, true)
            }
            else -> {
                Failure(contextRef.get()?.getString(StringIds.err_trimmer_internal), false)

            }
        }
    }

    /**
     * The three hooks are empty by default, so without an override an event is consumed and
     * nothing is shown.
     */
    open fun onReset() {

    }

    open fun showReady(success: ExportState.Success) {

    }

    open fun showFailure(error: Failure) {

    }

    data class Failure(
        val message: String?,
        val requireReset: Boolean
    )
}
