/*
 * Shows a bottom sheet where the user picks a countdown timer entry and, optionally, a stop
 * position on a duration timeline before hands-free recording starts. onViewCreated builds the
 * timer choices, sets the switch state and the timeline bounds from the shared CameraViewModel,
 * wires the record button and then observes the timer state. Each drag on the timeline feeds
 * updateCurrentDuration, which moves the current-duration label and fades the min and max labels.
 * The label-placement methods share one Rect field for hit-rect lookups, and if a view is not laid
 * out yet they defer the work to a one-shot layout listener. Tapping an activated record button
 * dismisses the sheet and passes the chosen stop position to the view model.
 */
package com.fenriro.sdk.camera.viewmodel

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.fenriro.sdk.resources.LayoutIds
import com.fenriro.sdk.resources.Strings
import com.fenriro.sdk.resources.ViewIds
import com.fenriro.sdk.ar.handler.TimerEntry
import com.fenriro.sdk.ar.handler.isPositive
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import com.fenriro.sdk.core.ui.extensions.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class HandsFreeFragment : BottomSheetDialogFragment() {

    /**
     * Two formatters are injected by qualifier: this one labels the timeline positions, and
     * timerFormatter labels the timer choices.
     */
    private val timelineFormatter by inject<DurationFormat>(named("handsFreeTimelineDurationFormatter"))
    private val timerFormatter by inject<DurationFormat>(named("handsFreeTimerDurationFormatter"))
    /**
     * Koin's sharedViewModel gives the ViewModel owned by the host activity, so the stop position
     * and timer state set here reach the camera screen.
     */
    private val viewModel by sharedViewModel<CameraViewModel>()
    /**
     * Reused by every placement routine: getHitRect overwrites it with the timeline's bounds in
     * its parent's coordinates just before each read.
     */
    private val hitRect = Rect()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * is used only to post the stop position.
     */
    private val handler = Handler()

    /**
     * Whether a tap starts or refuses depends on the button's activated flag, which
     * updateRecordedDuration sets. observeTimerState calls that method at the end of
     * onViewCreated, before any tap can arrive.
     */
    private fun setupRecordButton() {
        val timeline = requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline)

        requireView().findViewById<AppCompatButton>(ViewIds.handsFreeRecordButton).setThrottledClickListener { button ->
            if (button.isActivated) {
                dismiss()
                // With "Stop at" off the timeline is hidden (never laid out, no cursor): no stop
                // before the limit.
                val requestedDurationMs =
                    if (requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup).isVisible) {
                        timeline.getRequestedDurationMs()
                    } else timeline.maxDurationMs
                // The post defers the stop position, whose event starts the recording on the camera
                // screen, until after this click handler returns and dismiss has been issued.
                handler.post {
                    viewModel.setStopPosition(requestedDurationMs)
                }
            } else {
                // Refused path. TimeUnit truncates to whole seconds before the float conversion,
                // so a 60500 ms limit shows as 60.0.
                requireContext().showToast(
                    getString(
                        Strings.err_no_time_left,
                        TimeUnit.MILLISECONDS.toSeconds(viewModel.getMaxDurationMs()).toFloat()
                    )
                )
            }
        }
    }

    /**
     * The switch decides whether the timeline, current label and min label are shown. Its state
     * persists in the timer action provider's saved Bundle under "EXTRA_SWITCH_ENABLED", which
     * defaults to false when the Bundle or key is missing.
     */
    private fun setupSwitch() {
        val isTimerAllowed = viewModel.isTimerAllowed()
        val arguments = viewModel.getTimerActionProvider().getSavedState()
        val isCurrentDurationEnabled =
            arguments?.getBoolean("EXTRA_SWITCH_ENABLED") ?: false

        //If the timer isn't allowed, we display the main layout.
        val currentDurationLayoutVisibility = if (!isTimerAllowed) View.VISIBLE else View.GONE
        // When the timer is allowed these views start GONE and only the switch listener below can
        // show them.
        requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup)
            .visibility = currentDurationLayoutVisibility

        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration)
            .visibility =
            currentDurationLayoutVisibility

        //Min Seconds
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration)
            .visibility = currentDurationLayoutVisibility

        requireView().findViewById<SwitchCompat>(ViewIds.handsFreeTimelineEnableSwitch).apply {
            //When the timer is allowed, we display the switch and depending on the toggle,
            // we switch to the Current Duration layout.
            isVisible = isTimerAllowed
            // Toggling shows or hides the timeline views, then re-runs updateRecordedDuration so
            // the label visibility also respects the recorded-length limit.
            setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup).isVisible =
                    isChecked
                requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration)
                    .isVisible = isChecked
                requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).isVisible =
                    isChecked
                updateRecordedDuration(viewModel.getRecordingSession().getTotalDuration())
                // Stored back in the provider's Bundle so reopening the sheet restores the toggle.
                // If getSavedState returns null, nothing is saved.
                viewModel.getTimerActionProvider().getSavedState()?.putBoolean("EXTRA_SWITCH_ENABLED", isChecked)
            }
            // Set after the listener is attached, so restoring a true state runs the listener and
            // shows the timeline views. When the timer is not allowed the switch is hidden and
            // left untouched.
            if (isTimerAllowed) {
                isChecked = isCurrentDurationEnabled
            }
        }
    }

    /**
     * Reads the bound from the timeline, so it must run after setupTimeline has set maxDurationMs.
     */
    private fun updateMaxDuration() {
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMaxDuration).text =
            timelineFormatter.format(requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline).maxDurationMs)
    }

    /**
     * Each requested duration from the timeline is routed to updateCurrentDuration. The bounds
     * come from the view model, and updateRecordedDuration and the record button read them
     * afterwards.
     */
    private fun setupTimeline() {
        val timelineView = requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline)
        timelineView.onActionCallback = object :
            VideoDurationTimeline.DurationActionCallback {
            override fun onDurationRequested(
                duration: Long
            ) {
                updateCurrentDuration(duration)
            }
        }
        timelineView.minDurationMs = viewModel.getMinRecordedVideoDurationMs()
        timelineView.maxDurationMs = viewModel.getMaxDurationMs()
    }

    private fun setupTimerItems() {
        val entries = viewModel.getTimerStateProvider().getAvailableModes().map {
            // The parent is passed with attachToRoot false, so the item gets the picker's layout
            // params but is added only later by setItems.
            requireContext().layoutInflater
                .inflate(
                    LayoutIds.item_timer_entry,
                    requireView().findViewById<ItemPickerView>(ViewIds.handsFreeTimerItemsParent),
                    false
                ).let { view ->
                    view as TextView
                    view.apply {
                        // The TimerEntry is kept as the tag: onItemSelected reads it back and
                        // setSelectedByTag matches against it.
                        tag = it
                        text = timerFormatter.format(it.durationMs)
                    }
                }
        }
        requireView().findViewById<ItemPickerView>(ViewIds.handsFreeTimerItemsParent).apply {
            setItems(entries)
            clipToOutline = true
            changeCallback = object : ItemPickerView.OnItemSelectedListener {
                override fun onItemSelected(view: View) {
                    (view.tag as TimerEntry).let { entry ->
                        viewModel.setTimerState(entry)

                        // durationMs / 1000 is integer division, so a 2500 ms entry is announced
                        // as 2 seconds. Entries where isPositive is false show the "off" message.
                        requireContext().showToast(
                            if (entry.isPositive()) {
                                getString(
                                    Strings.notification_timer_on,
                                    entry.durationMs / 1000
                                )
                            } else {
                                getString(Strings.notification_timer_off)
                            }
                        )
                    }
                }
            }
        }
    }

    private fun observeTimerState() {
        // Bound to viewLifecycleOwner, so selection updates stop when the view is destroyed.
        // Selection depends on the observed value matching an item's tag.
        viewModel.getTimerState()
            .observe(viewLifecycleOwner) {
                requireView().findViewById<ItemPickerView>(ViewIds.handsFreeTimerItemsParent)
                    .setSelectedByTag(it)
            }

        // Runs last in onViewCreated, after setupTimeline, so the min and max bounds are already
        // set when the limit check uses them.
        updateRecordedDuration(viewModel.getRecordingSession().getTotalDuration())
    }

    /**
     * Applies the already recorded length: enables or blocks the timeline and record button, then
     * sets the min label's text and position.
     */
    private fun updateRecordedDuration(currentDurationMs: Long) {
        val timelineView = requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline)
        // Recording is blocked once the recorded time leaves less than one minimum clip before the
        // maximum. For example, with max 60000, min 3000 and 58000 recorded, 58000 > 57000, so it
        // is blocked.
        val releaseDurationExceeded =
            currentDurationMs > timelineView.maxDurationMs - timelineView.minDurationMs
        timelineView.isEnabled = !releaseDurationExceeded
        requireView().findViewById<AppCompatButton>(ViewIds.handsFreeRecordButton)
            .isActivated = !releaseDurationExceeded

        //Visibility
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration)
            .isVisible = !releaseDurationExceeded && requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup).isVisible
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration)
            .isVisible = !releaseDurationExceeded && requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup).isVisible

        timelineView.recordedDurationMs = currentDurationMs

        //Min duration should always show min duration or currentDuration (depending on whichever is bigger)
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration).apply {
            // Shows the larger of minimum and recorded time. For example, min 3000 with 10000
            // recorded displays 10000, and with 1000 recorded displays 3000.
            text =
                timelineFormatter.format(max(timelineView.minDurationMs, currentDurationMs))
            // durationToX needs a measured timeline, so the label is placed now only if a layout
            // pass has finished and none is pending.
            if (ViewCompat.isLaidOut(timelineView) && !timelineView.isLayoutRequested) {
                timelineView.getHitRect(hitRect)
                // The label is centred on the timeline position and clamped so it stays inside the
                // timeline's left and right edges. With min 3000 and 1000 recorded, 1000 - 3000 is
                // negative, so max() places it at 3000.
                this.x =
                    (hitRect.left + timelineView.durationToX(
                        max(
                            timelineView.minDurationMs,
                            currentDurationMs - timelineView.minDurationMs
                        )
                    ) - (this.width.toFloat() / 2)).coerceIn(
                        hitRect.left.toFloat(),
                        hitRect.right - (this.width.toFloat())
                    )
            } else {
                // Deferred path: the same placement runs once after the timeline's next layout.
                // The listener removes itself first, so later layouts do not move the label again.
                timelineView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        v.removeOnLayoutChangeListener(this)
                        timelineView.getHitRect(hitRect)
                        this@apply.x =
                            (hitRect.left + timelineView.durationToX(
                                max(
                                    timelineView.minDurationMs,
                                    currentDurationMs - timelineView.minDurationMs
                                )
                            ) - (this@apply.width.toFloat() / 2)).coerceIn(
                                hitRect.left.toFloat(),
                                hitRect.right - (this@apply.width.toFloat())
                            )
                    }
                })
            }
        }
    }

    /**
     * Places the current-duration label at the requested stop position, then fades the min and max
     * labels as it nears them. Does nothing while the timeline group is hidden.
     */
    private fun updateCurrentDuration(currentDurationMs: Long) {
        if (!requireView().findViewById<Group>(ViewIds.handsFreeTimelineGroup).isVisible) return

        //Current duration displays stop position even if we're changing it before recording.
        val timelineView = requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline)
        requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).apply {
            text = timelineFormatter.format(currentDurationMs)
            // Unlike updateRecordedDuration, this checks that the label itself is laid out,
            // because its width is needed for centring and clamping.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                timelineView.getHitRect(hitRect)
                // An empty hit rect means the timeline has no size yet, so the position would be
                // meaningless and is skipped.
                if (!hitRect.isEmpty) {
                    // The offset is measured from the minimum, so a request equal to minDurationMs
                    // maps to durationToX(0).
                    this.x =
                        (hitRect.left + timelineView.durationToX(
                            currentDurationMs - timelineView.minDurationMs
                        ) - (this.width.toFloat() / 2))
                            .coerceIn(
                                hitRect.left.toFloat(),
                                hitRect.right - (this.width.toFloat())
                            )

                    //Min duration fades as the current duration label comes close to it
                    requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration)
                        .apply {
                            // Alpha is the gap between the min label's right edge and the current
                            // label's left edge, as a fraction of the min label's width. For
                            // example, min at x 0 with width 100 and current at x 150 gives 0.5,
                            // and touching labels give 0.
                            alpha = if (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).visibility == View.VISIBLE)
                                (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).x - this.x - this.width) / this.width
                            else 1.0f
                        }

                    //Max duration fades as the current duration label comes close to it
                    requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMaxDuration)
                        .apply {
                            // The same rule applies on the right. For example, max at x 500 with
                            // width 100 and current at x 350 with width 100 gives (500 - 450) /
                            // 100 = 0.5.
                            alpha = if (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).visibility == View.VISIBLE)
                                (this.x - requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).x - requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).width) / this.width
                            else 1.0f
                        }
                }
            } else {
                // Deferred path: waits for the label's own next layout, and the listener removes
                // itself so it runs only once.
                this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        // Removed before any work, so the alpha and position changes made below
                        // cannot re-trigger this listener.
                        v.removeOnLayoutChangeListener(this)
                        timelineView.getHitRect(hitRect)
                        if (!hitRect.isEmpty) {
                            this@apply.x =
                                (hitRect.left + timelineView.durationToX(
                                    currentDurationMs - timelineView.minDurationMs
                                ) - (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).width.toFloat() / 2))
                                    .coerceIn(
                                        hitRect.left.toFloat(),
                                        hitRect.right - (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).width.toFloat())
                                    )

                            //Min duration fades as the current duration label comes close to it
                            requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMinDuration)
                                .apply {
                                    alpha = if (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).visibility == View.VISIBLE)
                                        (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).x - this.x - this.width) / this.width
                                    else 1.0f
                                }

                            //Max duration fades as the current duration label comes close to it
                            requireView().findViewById<TextView>(ViewIds.handsFreeTimelineMaxDuration)
                                .apply {
                                    alpha = if (requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).visibility == View.VISIBLE)
                                        (this.x - requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).x - requireView().findViewById<TextView>(ViewIds.handsFreeTimelineCurrentDuration).width) / this.width
                                    else 1.0f
                                }
                        }
                    }
                })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_hands_free, container, false)
    }

    /**
     * Order matters: setupTimeline sets the bounds that updateMaxDuration reads, and
     * observeTimerState, which runs the first limit check, comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTimerItems()
        setupSwitch()
        setupTimeline()
        updateMaxDuration()
        setupRecordButton()
        observeTimerState()
    }

    /**
     * Re-places the current label from the timeline's requested duration each time the sheet
     * resumes.
     */
    override fun onResume() {
        super.onResume()
        updateCurrentDuration(requireView().findViewById<VideoDurationTimeline>(ViewIds.handsFreeTimeline).getRequestedDurationMs())
    }

    companion object Factory {

        /**
         * Returns a fresh fragment with no arguments, because all state is read from the shared
         * view model.
         */
        fun create() = HandsFreeFragment()
    }

}
