/*
 * Opens the audio browser bottom sheet for a host fragment, but only when the editor license
 * allows it. createResult copies the caller's extras into an Intent and returns it as RequestUi.
 * handleResult later takes such an Intent, checks the license, builds AudioBrowserArgs from its
 * extras and shows AudioBrowserFragment under the host.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser2.AudioBrowserArgs
import com.fenriro.sdk.audiobrowser2.AudioBrowserFragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.TrackPickContract
import com.fenriro.sdk.core.ui.Marker
import com.fenriro.sdk.core.ui.ScreenComponent
import com.fenriro.sdk.core.ui.extensions.showToast
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.lang.ref.WeakReference

class AudioBrowserLauncher : ScreenComponent<TrackData, Fragment> {
    override fun createResult(context: Context, extras: Bundle): ScreenComponent.ComponentResult<TrackData> {
        return ScreenComponent.ComponentResult.RequestUi(
            Intent().apply { putExtras(extras) }
        )
    }

    override fun handleResult(hostComponent: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        // isInitialized is tested first, so license is never read before setup. If either check
        // fails, a toast is shown (only if the host and its context still exist) and nothing is
        // opened.
        if (!EditorLicenseManager.isInitialized() || !EditorLicenseManager.license.supportsAudioBrowser) {
            hostComponent.get()?.context?.let { ctx ->
                ctx.getString(R.string.not_supported_audio_browser).apply {
                    ctx.showToast(this)
                }
            }
            return
        }

        // Missing extras, a null from fromBundle, or a host fragment already cleared from the
        // WeakReference all end the call silently.
        val args = intent.extras?.let { TrackPickContract.fromBundle(it) } ?: return
        hostComponent.get()?.let { fragment ->
            fragment.childFragmentManager.apply {
                // Only hosts that implement Marker make the sheet observe the active audio track.
                val isAudioApp = fragment is Marker
                val audioBrowserArgs = AudioBrowserArgs(
                    observeActiveAudioTrack = isAudioApp,
                    lastTrack = args.lastProvidedTrack,
                    trackType = args.trackType,
                    minTrackDurationMs = args.minDurationMs
                )
                // Shown through the host's child fragment manager, so the host is the sheet's
                // parent fragment and gets the picked track (ItemSelectionListener).
                AudioBrowserFragment.newInstance(audioBrowserArgs).show(
                    this,
                    "AudioBrowserBottomSheet"
                )
            }
        }
    }
}
