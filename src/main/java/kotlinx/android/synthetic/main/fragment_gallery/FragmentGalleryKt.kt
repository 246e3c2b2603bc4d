package kotlinx.android.synthetic.main.fragment_gallery

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.R

// What the kotlin-android-extensions plugin would generate for layout/fragment_gallery.xml (the
// plugin does not run with Kotlin 1.9): its views looked up by id from a Fragment receiver.

val Fragment.galleryRecyclerView: RecyclerView
    get() = requireView().findViewById(R.id.galleryRecyclerView)

val Fragment.galleryEmptyView: View
    get() = requireView().findViewById(R.id.galleryEmptyView)

val Fragment.galleryEmptyTitleView: TextView
    get() = requireView().findViewById(R.id.galleryEmptyTitleView)

val Fragment.galleryEmptyDescriptionView: TextView
    get() = requireView().findViewById(R.id.galleryEmptyDescriptionView)
