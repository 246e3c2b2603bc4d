/*
 * Fragment extension properties for the audio browser layout's views. Each read calls requireView
 * and findViewById anew and caches nothing, so it throws when the fragment has no view and
 * searches the tree on every access. The value is cast to the declared type at the read, so a
 * layout view of another type fails there.
 */
package kotlinx.android.synthetic.main.fragment_audio_browser

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.R
import com.fenriro.sdk.core.ui.widget.EditorSearchView

// What the kotlin-android-extensions plugin would generate for layout/fragment_audio_browser.xml
// (the plugin does not run with Kotlin 1.9): its views looked up by id from a Fragment receiver.

val Fragment.audioBrowserTrackList: RecyclerView
    get() = requireView().findViewById(R.id.audioBrowserTrackList)

val Fragment.audioBrowserTrackSearch: EditorSearchView
    get() = requireView().findViewById(R.id.audioBrowserTrackSearch)

/**
 * Typed only as View, like the other buttons and containers here, so widget-specific calls need a
 * cast.
 */
val Fragment.audioBrowserCloseView: View
    get() = requireView().findViewById(R.id.audioBrowserCloseView)

val Fragment.audioBrowserLibraryView: View
    get() = requireView().findViewById(R.id.audioBrowserLibraryView)

val Fragment.audioBrowserCameraTrackResetBtn: View
    get() = requireView().findViewById(R.id.audioBrowserCameraTrackResetBtn)

val Fragment.audioBrowserCameraTrackName: TextView
    get() = requireView().findViewById(R.id.audioBrowserCameraTrackName)

val Fragment.audioBrowserCameraTrackContainer: View
    get() = requireView().findViewById(R.id.audioBrowserCameraTrackContainer)

val Fragment.audioBrowserConnectionErrorBtn: View
    get() = requireView().findViewById(R.id.audioBrowserConnectionErrorBtn)

val Fragment.audioBrowserConnectionErrorProgressBar: View
    get() = requireView().findViewById(R.id.audioBrowserConnectionErrorProgressBar)

val Fragment.audioBrowserConnectionErrorView: View
    get() = requireView().findViewById(R.id.audioBrowserConnectionErrorView)

val Fragment.audioBrowserTitleView: TextView
    get() = requireView().findViewById(R.id.audioBrowserTitleView)

/**
 * The only name here without the audioBrowser prefix; it still resolves R.id.errorView in this
 * fragment's view.
 */
val Fragment.errorView: TextView
    get() = requireView().findViewById(R.id.errorView)
