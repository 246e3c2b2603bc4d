package kotlinx.android.synthetic.main.item_gallery_thumbnail.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenriro.sdk.R
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber

// What the kotlin-android-extensions plugin would generate for layout/item_gallery_thumbnail.xml
// (the plugin does not run with Kotlin 1.9): its views looked up by id from a View receiver.

val View.thumbnailImageView: ImageView
    get() = findViewById(R.id.thumbnailImageView)

val View.durationLabelView: TextView
    get() = findViewById(R.id.durationLabelView)

val View.selectRadioBtn: RadioButtonWithNumber
    get() = findViewById(R.id.selectRadioBtn)

val View.selectRadioBtnContainer: View
    get() = findViewById(R.id.selectRadioBtnContainer)
