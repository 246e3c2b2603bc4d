package kotlinx.android.synthetic.main.view_control.view

import android.view.View
import android.widget.TextView
import com.fenriro.sdk.core.ui.widget.PermanentImageView
import com.fenriro.sdk.R

// What the kotlin-android-extensions plugin would generate for layout/view_control.xml (the plugin
// does not run with Kotlin 1.9): its views looked up by id from a View receiver.

val View.titledImageImage: PermanentImageView
    get() = findViewById(R.id.titledImageImage)

val View.titledImageText: TextView
    get() = findViewById(R.id.titledImageText)
