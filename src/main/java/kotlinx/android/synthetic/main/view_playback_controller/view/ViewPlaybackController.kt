package kotlinx.android.synthetic.main.view_playback_controller.view

import android.view.View
import android.widget.TextView
import com.fenriro.sdk.R

// What the kotlin-android-extensions plugin would generate for layout/view_playback_controller.xml
// (the plugin does not run with Kotlin 1.9): its views looked up by id from a View receiver.

val View.playbackControllerCancelButton: TextView
    get() = findViewById(R.id.playbackControllerCancelButton)

val View.playbackControllerPlayButton: TextView
    get() = findViewById(R.id.playbackControllerPlayButton)

val View.playbackControllerDoneButton: TextView
    get() = findViewById(R.id.playbackControllerDoneButton)
