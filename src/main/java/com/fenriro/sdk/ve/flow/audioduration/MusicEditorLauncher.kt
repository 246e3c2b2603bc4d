/*
 * Opens the music editor by putting a MusicEditorFragment, built from the given video ranges and
 * tracks, into a container of the host activity.
 */
package com.fenriro.sdk.ve.flow.audioduration

import androidx.appcompat.app.AppCompatActivity
import app.editor.track.MusicEditorFragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.extensions.replaceFragmentWithOptions
import com.fenriro.sdk.editor.info.VideoRangeList
import com.fenriro.sdk.veui.data.DialogPresenter
import java.lang.ref.WeakReference

class MusicEditorLauncher : DialogPresenter {

    override fun showDialog(
        containerId: Int,
        activityRef: WeakReference<AppCompatActivity>,
        videoRanges: VideoRangeList,
        trackDataList: List<TrackData>,
    ) {
        // If the activity has already been collected, the call does nothing. Adding to the back
        // stack lets the back button return to the previous fragment in that container.
        activityRef.get()?.supportFragmentManager?.apply {
            replaceFragmentWithOptions(
                fragment = MusicEditorFragment.newInstance(videoRanges, trackDataList),
                tag = "MusicEditorFragment",
                containerViewId = containerId,
                addToBackStack = true
            )
        }
    }
}
