/*
 * Shows a record toggle whose click asks the callback to stop, starts recording at once, or first
 * plays a countdown from an optional MediaLoader. The button never changes its own recording flag,
 * so the owner must call setRecording after onRecordStart or onRecordStop to swap the background
 * and icon. While a countdown runs, the button is disabled and the timer view replaces the icon.
 * animationListener brings back the idle look on end or cancel, and only the end path fires
 * onRecordStart.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.editor.R.layout as EditorLayouts
import app.editor.R.id as EditorViewIds
import app.editor.R.drawable as ResDrawable
import app.editor.R.styleable as ResStyleable
import com.fenriro.sdk.core.data.MediaLoader
import com.fenriro.sdk.core.ui.AnimationCallback
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener

/**
 * The icon and background drawables for both states, and the icon size, are read once in init from
 * the VoiceRecordingButton styleable.
 */
@SuppressLint("CustomViewStyleable")
internal class VoiceRecordingButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onRecordStart()
        fun onRecordStop()
    }

    public var callback: Callback? = null
    /**
     * Only setRecording writes this, and the click listener reads it to choose between stop and
     * start.
     */
    private var recording = false
    private val idleIconRes: Int
    private val recordingIconRes: Int
    private val idleBgRes: Int
    private val recordingBgRes: Int
    private val iconWidth: Int
    private val iconHeight: Int

    /**
     * This stays null until a provider is set, and every use is a safe call, so without a timer
     * only the icon is toggled.
     */
    private var timerView: View? = null


    private var timerAnimationProvider: MediaLoader? = null

    /**
     * Each call adds the provider's view as a new child and registers the listener that drives the
     * idle and countdown states. With no provider, a click goes straight to onRecordStart.
     */
    fun setTimerAnimationProvider(provider: MediaLoader?) {
        timerAnimationProvider = provider

        // animationListener is initialised after the init block, so this must be called after
        // construction, or the provider receives a null listener.
        timerView = timerAnimationProvider?.createView(context)
        timerAnimationProvider?.start(animationListener)

        timerView?.let { addView(it) }
    }

    init {
        context.layoutInflater.inflate(EditorLayouts.view_voice_recording_button, this)
        val array = context.obtainStyledAttributes(attrs, ResStyleable.VoiceRecordingButton)
        idleIconRes = array.getResourceId(
            ResStyleable.VoiceRecordingButton_voice_recording_btn_icon_start,
            ResDrawable.ic_default
        )
        idleBgRes = array.getResourceId(
            ResStyleable.VoiceRecordingButton_voice_recording_btn_bg_start,
            ResDrawable.ic_default
        )
        recordingIconRes = array.getResourceId(
            ResStyleable.VoiceRecordingButton_voice_recording_btn_icon_stop,
            ResDrawable.ic_pause
        )
        recordingBgRes = array.getResourceId(
            ResStyleable.VoiceRecordingButton_voice_recording_btn_bg_stop,
            ResDrawable.ic_default
        )
        // When the size attributes are absent, the WRAP_CONTENT constant is the pixel default, so
        // the icon sizes to its drawable.
        iconWidth = array.getDimensionPixelSize(ResStyleable.VoiceRecordingButton_voice_recording_icon_width, LayoutParams.WRAP_CONTENT)
        iconHeight = array.getDimensionPixelSize(ResStyleable.VoiceRecordingButton_voice_recording_icon_height, LayoutParams.WRAP_CONTENT)
        array.recycle()

        setBackgroundResource(idleBgRes)
        findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).setImageResource(idleIconRes)
        findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).let { icon ->
            icon.layoutParams = icon.layoutParams.apply {
                width = iconWidth
                height = iconHeight
            }
        }

        setupClickListener()
    }

    private fun showIdleState() {
        // This undoes the three changes that the countdown branch of the click listener makes.
        isEnabled = true
        timerView?.isInvisible = true
        findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).isVisible = true
    }

    private fun setupClickListener() {
        setThrottledClickListener {
            // This is checked first, so a click while recording always means stop, with or without
            // a provider.
            if (recording) {
                callback?.onRecordStop()
            } else {
                if (timerAnimationProvider == null) {
                    callback?.onRecordStart()
                } else {
                    // The button stays disabled until animationListener reports end or cancel, so
                    // repeated clicks cannot restart the countdown.
                    isEnabled = false
                    findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).isInvisible = true
                    timerView?.isVisible = true
                    timerAnimationProvider?.start()
                }
            }
        }
    }

    fun reset() {
        // With no provider this does nothing; if the provider reports the cancel to
        // animationListener, the idle look returns without onRecordStart.
        timerAnimationProvider?.cancel()
    }

    private val animationListener = object : AnimationCallback {
        override fun notifyAnimationRepeat(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {
            findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).isInvisible = true
        }

        // This is the only path from a countdown to onRecordStart, and the idle look is restored
        // right after the callback returns.
        override fun onAnimationEnd(animation: Animator) {
            callback?.onRecordStart()
            showIdleState()
        }

        override fun onAnimationCancel(animation: Animator) {
            showIdleState()
        }
    }

    /**
     * The flag, background and icon are updated together, and passing the same value again just
     * reapplies the resources.
     */
    fun setRecording(recording: Boolean) {
        this.recording = recording
        setBackgroundResource(if (recording) recordingBgRes else idleBgRes)
        findViewById<AppCompatImageView>(EditorViewIds.voiceRecordingIcon).setImageResource(if (recording) recordingIconRes else idleIconRes)
    }
}
