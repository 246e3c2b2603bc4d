package kotlinx.android.synthetic.main.view_checkable_effect.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.R

// What the kotlin-android-extensions plugin would generate for layout/view_checkable_effect.xml (the plugin
// does not run with Kotlin 1.9): its views looked up by id from a View receiver.

val View.effectImageView: BorderedImageView
    get() = findViewById(R.id.effectImageView)

val View.effectTitleView: TextView
    get() = findViewById(R.id.effectTitleView)

val View.effectDownloadBtn: ImageView
    get() = findViewById(R.id.effectDownloadBtn)

val View.downloadingAnimationView: LottieAnimationView
    get() = findViewById(R.id.downloadingAnimationView)
