/*
 * Fragment extension properties for the cover image layout's views, each looked up anew through
 * requireView and findViewById with nothing cached. Reading one before the view exists or after it
 * is destroyed throws. A view whose type differs from the declared one fails its cast at the read.
 */
package kotlinx.android.synthetic.main.fragment_extended_cover_image

import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenriro.sdk.R
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView

// What the kotlin-android-extensions plugin would generate for layout/fragment_extended_cover_image.xml
// (the plugin does not run with Kotlin 1.9): its views looked up by id from a Fragment receiver.

val Fragment.extendedCoverImageParentView: FrameLayout
    get() = requireView().findViewById(R.id.extendedCoverImageParentView)

val Fragment.extendedCoverImageSurfaceView: SurfaceView
    get() = requireView().findViewById(R.id.extendedCoverImageSurfaceView)

val Fragment.extendedCoverImageExternalPhoto: ImageView
    get() = requireView().findViewById(R.id.extendedCoverImageExternalPhoto)

val Fragment.extendedCoverImageCancelButton: TextView
    get() = requireView().findViewById(R.id.extendedCoverImageCancelButton)

val Fragment.extendedCoverImageDoneButton: TextView
    get() = requireView().findViewById(R.id.extendedCoverImageDoneButton)

/**
 * Typed as plain View, while the delete button below it is a TextView.
 */
val Fragment.extendedCoverImageDeleteCoverBackground: View
    get() = requireView().findViewById(R.id.extendedCoverImageDeleteCoverBackground)

val Fragment.extendedCoverImageDeleteCoverButton: TextView
    get() = requireView().findViewById(R.id.extendedCoverImageDeleteCoverButton)

val Fragment.extendedCoverImageChooseGalleryButton: TextView
    get() = requireView().findViewById(R.id.extendedCoverImageChooseGalleryButton)

/**
 * Read as ThumbnailPickerView, so the layout must declare that class for this id.
 */
val Fragment.extendedCoverImageThumbnailPicker: ThumbnailPickerView
    get() = requireView().findViewById(R.id.extendedCoverImageThumbnailPicker)

/**
 * Despite its name, this is a TextView in the layout tree, not a dialog object.
 */
val Fragment.extendedCoverImageWaitDialog: TextView
    get() = requireView().findViewById(R.id.extendedCoverImageWaitDialog)
