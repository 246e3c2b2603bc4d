package com.fenriro.sdk.camera.viewmodel

import android.content.ComponentCallbacks
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.camera.R
import com.fenriro.sdk.ar.handler.CameraStateListener
import com.fenriro.sdk.ar.handler.Ticker
import com.fenriro.sdk.ar.handler.TimerControl
import com.fenriro.sdk.ar.handler.TimerSource
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.ViewAnimator
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CameraFragment : Fragment() {

    /**
     * requireView throws IllegalStateException if the fragment has no view, so invoke only while
     * the view exists.
     */
    class OverlayHideAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<CameraOverlayView>(
                R.id.cameraOverlayView
            ).pauseTimeLine()
        }
    }

    class OverlayReloadAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.applyArEffect()
        }
    }

    /**
     * Does the same as OverlayHideAction: both only pause the overlay timeline.
     */
    class OverlayCloseAction(private val fragment: CameraFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<CameraOverlayView>(
                R.id.cameraOverlayView
            ).pauseTimeLine()
        }
    }

    /**
     * Does nothing on click while actionCallback is null.
     */
    class OverlayActionCallbackClick(private val view: CameraOverlayView) : (View) -> Unit {
        override fun invoke(itView: View) {
            view.actionCallback?.onAction()
        }
    }

    class ViewClickHandler(
        private val action: () -> Unit,
        private val fragment: CameraFragment
    ) : (View) -> Unit {
        /**
         * The given action runs first, then effects are stopped, then sessionType is called.
         */
        override fun invoke(itView: View) {
            action.invoke()
            fragment.viewModel.stopEffects()
            fragment.sessionType()
        }
    }

    class SpeedOptionsClickHandler(
        private val action: () -> Unit,
        private val fragment: CameraFragment
    ) : (View) -> Unit {
        /**
         * The given action runs before the mode switch to SPEED_OPTIONS_OPEN.
         */
        override fun invoke(itView: View) {
            action.invoke()
            fragment.viewModel.toggleEditorMode(CameraMode.SPEED_OPTIONS_OPEN)
        }
    }

    /**
     * Each invoke asks Koin again with the same qualifier and parameters. These lookup classes
     * defer resolution until a value is first needed.
     */
    class LazyKoinLookupViewAnimator(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> ViewAnimator {

        override fun invoke(): ViewAnimator {
            return callbacks.get<ViewAnimator>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupCameraState(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> CameraStateListener {

        override fun invoke(): CameraStateListener {
            return callbacks.get<CameraStateListener>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupTimerSource(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> TimerSource {

        override fun invoke(): TimerSource {
            return callbacks.get<TimerSource>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupTicker(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> Ticker {

        override fun invoke(): Ticker {
            return callbacks.get<Ticker>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupImageLoader(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> ImageLoader {

        override fun invoke(): ImageLoader {
            return callbacks.get<ImageLoader>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupDurationFormatter(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> DurationFormat {

        override fun invoke(): DurationFormat {
            return callbacks.get<DurationFormat>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupDurationFormatterAlt(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> DurationFormat {

        override fun invoke(): DurationFormat {
            return callbacks.get<DurationFormat>(
                qualifier, parameters
            )
        }
    }

    class LazyKoinLookupTimerControl(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : () -> TimerControl {

        override fun invoke(): TimerControl {
            return callbacks.get<TimerControl>(
                qualifier, parameters
            )
        }
    }

    /**
     * No-op actions, for handlers that need an action but have nothing to run.
     */
    object EmptyAction : () -> Unit {
        override fun invoke() {}
    }

    object EmptyActionAlt : () -> Unit {
        override fun invoke() {}
    }

    object EmptyActionSecondAlt : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Always resolves CameraViewModel, whatever ViewModel type the caller expects.
     */
    class FragmentLazyViewModel(
        private val fragment: Fragment,
        private val qualifier: Qualifier?,
        private val state: (() -> Bundle)?,
        private val owner: () -> ViewModelOwner,
        private val parameters: ParametersDefinition?
    ) : () -> ViewModel {
        override fun invoke(): ViewModel {
            return fragment.getViewModel(qualifier, state, owner, CameraViewModel::class, parameters)
        }
    }

    /**
     * The activity serves as both the store owner and the state owner, so the ViewModel is shared
     * by all fragments of that activity. requireActivity throws if the fragment is not attached.
     */
    class ActivityScopeParams(private val fragment: Fragment) : () -> ViewModelOwner {
        override fun invoke(): ViewModelOwner {
            return ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
        }
    }
}
